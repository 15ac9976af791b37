/*
 * Declares eight persistence operations for archived posts and files, each in the Kotlin suspend
 * form. A trailing Continuation receives the result, and the Object return is either that result
 * or the suspension marker. Files support insert, update and delete, while posts support only
 * insert and update.
 */
package com.brilemex.mmarchiver.data;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface ArchiveDao {
    Object insertLastArchivedPost(ArchivePost archivePost, Continuation<? super Unit> continuation);

    Object updateLastArchivedPost(ArchivePost archivePost, Continuation<? super Unit> continuation);

    Object getLastArchivedPosts(Continuation<? super List<ArchivePost>> continuation);

    Object insertFile(ArchiveFile archiveFile, Continuation<? super Unit> continuation);

    Object updateFile(ArchiveFile archiveFile, Continuation<? super Unit> continuation);

    Object deleteFile(ArchiveFile archiveFile, Continuation<? super Unit> continuation);

    Object getAllFiles(Continuation<? super List<ArchiveFile>> continuation);

    Object getFilesToDownload(Continuation<? super List<ArchiveFile>> continuation);
}
