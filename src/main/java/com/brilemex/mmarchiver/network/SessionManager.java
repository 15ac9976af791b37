package com.brilemex.mmarchiver.network;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Same token contract as MmApiClient; each call suspends through its last parameter.
 */
public interface SessionManager {
  public Object setToken(String token, Continuation<? super Unit> $completion);

  public Object getToken(Continuation<? super String> $completion);

  public Object deleteToken(Continuation<? super Unit> $completion);
}
