package com.brilemex.mmarchiver.network;

import g3.F_2;

import k3.c_2;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths have no leading slash, so Retrofit resolves them under the base URL's own path.
 */
public interface MmApiService {
  /**
   * Returns the raw Response so the caller can check status and headers, not just the parsed body.
   */
  @POST("api/v4/users/login")
  public Object login(@Body MmLoginRequest mmLoginExchange, c_2<? super Response<MmUserInfo>> $completion);

  @GET("api/v4/users/me")
  public Object getUser(c_2<? super MmUserInfo> $completion);

  @GET("api/v4/users/me/channels")
  public Object getChannels(c_2<? super List<MmChannelInfo>> $completion);

  @POST("api/v4/teams/{teamId}/files/search")
  public Object searchFiles(@Path("teamId") String teamId, @Body MmFilesSearchTerms mmFilesSearchTerms, c_2<? super MmFileSearchResult> $completion);

  /**
   * Accept is chosen per call; the body stays an unparsed stream.
   */
  @GET("api/v4/files/{fileId}")
  public Object getFile(@Path("fileId") String fileId, @Header("Accept") String contentType, c_2<? super Response<ResponseBody>> $completion);

  @GET("api/v4/users/logout")
  public Object logout(c_2<? super F_2> $completion);
}
