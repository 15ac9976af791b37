/*
 * Declares the server client contract. Login, status, channel listing, file search and file
 * download each deliver their value wrapped in MmApiResult, while initialize and logout return
 * Unit directly. getServerUrl is the only plain, non-suspending call.
 */
package com.brilemex.mmarchiver.data;

import com.brilemex.mmarchiver.network.MmChannelInfo;
import com.brilemex.mmarchiver.network.MmFileSearchResult;
import com.brilemex.mmarchiver.network.MmUserInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.io.InputStream;
import java.util.List;

public interface MmServerRepository {
    String getServerUrl();

    Object getChannels(Continuation<? super MmApiResult<? extends List<MmChannelInfo>>> continuation);

    Object getFile(String id, String mimeType, Continuation<? super MmApiResult<? extends InputStream>> continuation);

    Object initialize(String serverUrl, Continuation<? super Unit> continuation);

    Object login(String username, String password, Continuation<? super MmApiResult<Unit>> continuation);

    Object logout(Continuation<? super Unit> continuation);

    /**
     * The search is scoped by a team id and a channel name, not by a channel id.
     */
    Object searchFiles(String teamId, String channelName, Continuation<? super MmApiResult<MmFileSearchResult>> continuation);

    Object status(Continuation<? super MmApiResult<MmUserInfo>> continuation);
}
