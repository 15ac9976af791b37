/*
 * Packs one of three single-argument callbacks into a u3.c_2. invoke casts the two stored objects
 * and its argument to that variant's types and forwards them. Variant 0 calls sheetCloseOnError
 * with a Throwable, 1 calls onKeyboardAction with an l0_2, and any other value calls
 * DiskLruCache.Editor.a with an IOException.
 */
package com.brilemex.mmarchiver.ui.screen;

import A.l0_2;

import G.S0_2;

import java.io.IOException;

import okhttp3.internal.cache.DiskLruCache;

import v0.K0_2;

public final class MainScreenCallback implements u3.c_2 {
  // Selects which captured callback invoke() runs
  public final int variant;
  public final Object first;
  public final Object second;

  public MainScreenCallback(Object first, int variant, Object second) {
    this.variant = variant;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke(Object obj) {
    switch (variant) {
      case 0:
        return MainScreenKt.sheetCloseOnError((S0_2) first, (u3.c_2) second, (Throwable) obj);
      case 1:
        return MainScreenKt.onKeyboardAction((MainScreenViewModel) first, (K0_2) second, (l0_2) obj);
      default:
        return DiskLruCache.Editor.a((DiskLruCache) first, (DiskLruCache.Editor) second, (IOException) obj);
    }
  }
}
