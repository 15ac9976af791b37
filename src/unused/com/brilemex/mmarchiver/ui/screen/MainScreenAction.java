/*
 * Packs one of several no-argument actions into a single u3.a_2. invoke switches on variant, casts
 * the three Object slots to the types that variant expects, and forwards them. Variants 0 and 1
 * call sheet helpers in MainScreenKt, 3 calls CertificatePinner.a, and any other value calls
 * ConnectPlan.a. Variant 2 writes worker progress itself. A slot holding the wrong type fails with
 * ClassCastException only when invoke runs.
 */
package com.brilemex.mmarchiver.ui.screen;

import G.S0_2;

import G3.y_2;

import androidx.room.RoomDatabase;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import e2.B_2;
import e2.j_2;

import java.util.List;
import java.util.UUID;

import n2.m_2;
import n2.n_2;

import o2.q_2;

import okhttp3.Address;
import okhttp3.CertificatePinner;
import okhttp3.Handshake;
import okhttp3.internal.connection.ConnectPlan;

public final class MainScreenAction implements u3.a_2 {
  // Selects which captured action invoke() runs
  public final int variant;
  /**
   * What first, second and target hold depends on variant. For variant 2 they are the UUID, the
   * j_2 data and the q_2 updater.
   */
  public final Object first;
  public final Object second;
  public final Object target;

  /**
   * Fixes variant to 1, so this instance always runs launchSheetClose with the given scope, sheet
   * state and callback.
   */
  public MainScreenAction(y_2 scope, S0_2 sheetState, u3.c_2 onResult) {
    variant = 1;
    this.first = scope;
    this.second = sheetState;
    this.target = onResult;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return MainScreenKt.loginSheetAutoShow((u3.a_2) this.target, (y_2) this.first, (S0_2) this.second);
      case 1:
        return MainScreenKt.launchSheetClose((y_2) this.first, (S0_2) this.second, (u3.c_2) this.target);
      case 2:
        {
          q_2 updater = (q_2) this.target;
          UUID id = (UUID) this.first;
          j_2 data = (j_2) this.second;
          String workSpecId = id.toString();
          B_2 logger = B_2.e();
          String tag = q_2.c;
          logger.a(tag, "Updating progress for " + id + " (" + data + ")");
          WorkDatabase database = updater.a;
          // The lookup and the write share one transaction on the updater's WorkDatabase. If any
          // step throws, including the null lookup, setTransactionSuccessful is skipped, the catch
          // logs and rethrows, and endTransaction in finally does not commit.
          database.beginTransaction();
          try {
            n2.q_2 workSpec = database.g().j(workSpecId);
            if (workSpec == null) {
              throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
            }
            // Progress is only stored while the work is running
            if (workSpec.b == 2) {
              m_2 progress = new m_2(workSpecId, data);
              n_2 progressDao = database.f();
              // The DAO opens a nested transaction on its own RoomDatabase. Its finally block
              // keeps begin and end balanced even if g throws.
              RoomDatabase roomDatabase = (WorkDatabase_Impl) progressDao.a;
              roomDatabase.assertNotSuspendingTransaction();
              roomDatabase.beginTransaction();
              try {
                ((n2.b_2) progressDao.b).g(progress);
                roomDatabase.setTransactionSuccessful();
              } finally {
                roomDatabase.endTransaction();
              }
            } else {
              B_2.e().h(tag,
                  "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
            }
            database.setTransactionSuccessful();
          } catch (Throwable error) {
            B_2.e().d(tag, "Error updating Worker progress", error);
            throw error;
          } finally {
            database.endTransaction();
          }
          return null;
        }
      case 3:
        return CertificatePinner.a((CertificatePinner) this.target, (List) this.first, (String) this.second);
      default:
        return ConnectPlan.a((CertificatePinner) this.target, (Handshake) this.first, (Address) this.second);
    }
  }

  /**
   * The arguments go in the order target, first, second, then variant. Any variant outside 0 to 3
   * reaches the default branch.
   */
  public MainScreenAction(Object target, Object first, Object second, int variant) {
    this.variant = variant;
    this.target = target;
    this.first = first;
    this.second = second;
  }
}
