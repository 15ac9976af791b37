package com.brilemex.mmarchiver.network;

import g3.F_2;

import k3.c_2;

/**
 * Token methods suspend: the last parameter is the continuation that receives the result.
 */
public interface MmApiClient {
  public String getServerUrl();

  public void initialize(String serverUrl);

  public MmApiService getApiService();

  public Object setToken(String token, c_2<? super F_2> $completion);

  public Object getToken(c_2<? super String> $completion);

  public Object deleteToken(c_2<? super F_2> $completion);
}
