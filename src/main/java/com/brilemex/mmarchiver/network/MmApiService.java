/*
 * Declares calls to the server's v4 REST API as a Retrofit interface. Each method is a Kotlin
 * suspend function: it takes a trailing Continuation that receives the result and returns Object.
 * login and getFile yield the whole Response, which exposes status and headers, while the other
 * methods yield the parsed body directly.
 */
package com.brilemex.mmarchiver.network;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MmApiService {
  @POST("api/v4/users/login")
  public Object login(@Body MmLoginRequest mmLoginRequest, Continuation<? super Response<MmUserInfo>> continuation);

  @GET("api/v4/users/me")
  public Object getUser(Continuation<? super MmUserInfo> continuation);

  @GET("api/v4/users/me/channels")
  public Object getChannels(Continuation<? super List<MmChannelInfo>> continuation);

  @POST("api/v4/teams/{teamId}/files/search")
  public Object searchFiles(@Path("teamId") String teamId, @Body MmFilesSearchTerms mmFilesSearchTerms, Continuation<? super MmFileSearchResult> continuation);

  /**
   * The Accept header is the contentType the caller passes, and the ResponseBody stays raw for the
   * caller to read.
   */
  @GET("api/v4/files/{fileId}")
  public Object getFile(@Path("fileId") String fileId, @Header("Accept") String contentType, Continuation<? super Response<ResponseBody>> continuation);

  @POST("api/v4/users/logout")
  public Object logout(Continuation<? super Unit> continuation);
}
