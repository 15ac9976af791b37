/*
 * Offers the same eight suspend operations as ArchiveDao, with identical parameter and result
 * types, so an implementation can forward each call one to one.
 */
package com.brilemex.mmarchiver.data;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface ArchiveRepository {
    /**
     * Deletion is offered for files only; archived posts have no delete here.
     */
    Object deleteFile(ArchiveFile archiveFile, Continuation<? super Unit> continuation);

    Object getAllFiles(Continuation<? super List<ArchiveFile>> continuation);

    Object getFilesToDownload(Continuation<? super List<ArchiveFile>> continuation);

    Object getLastArchivedPosts(Continuation<? super List<ArchivePost>> continuation);

    Object insertFile(ArchiveFile archiveFile, Continuation<? super Unit> continuation);

    Object insertLastArchivedPost(ArchivePost archivePost, Continuation<? super Unit> continuation);

    Object updateFile(ArchiveFile archiveFile, Continuation<? super Unit> continuation);

    Object updateLastArchivedPost(ArchivePost archivePost, Continuation<? super Unit> continuation);
}
