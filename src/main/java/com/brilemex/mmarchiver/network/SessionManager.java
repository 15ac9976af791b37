package com.brilemex.mmarchiver.network;

import g3.F_2;

import k3.c_2;

/**
 * Same token contract as MmApiClient; each call suspends through its last parameter.
 */
public interface SessionManager {
  public Object setToken(String token, c_2<? super F_2> $completion);

  public Object getToken(c_2<? super String> $completion);

  public Object deleteToken(c_2<? super F_2> $completion);
}
