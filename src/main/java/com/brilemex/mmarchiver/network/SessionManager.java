/*
 * Sets, reads and deletes one token string through suspend functions whose Continuation receives
 * each result.
 */
package com.brilemex.mmarchiver.network;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SessionManager {
  public Object setToken(String token, Continuation<? super Unit> continuation);

  public Object getToken(Continuation<? super String> continuation);

  public Object deleteToken(Continuation<? super Unit> continuation);
}
