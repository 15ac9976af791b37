/*
 * Implements ArchiveRepository by passing every call straight to ArchiveDao, with no caching,
 * mapping or error handling of its own.
 */
package com.brilemex.mmarchiver.data

class RoomArchiveRepository(
    private val archiveDao: ArchiveDao,
) : ArchiveRepository {
    override suspend fun getAllFiles(): List<ArchiveFile> {
        return archiveDao.getAllFiles()
    }

    override suspend fun insertFile(file: ArchiveFile) {
        archiveDao.insertFile(file)
    }

    /**
     * Which files qualify is decided entirely by the DAO's query, since this method applies no
     * filter.
     */
    override suspend fun getFilesToDownload(): List<ArchiveFile> {
        return archiveDao.getFilesToDownload()
    }

    override suspend fun deleteFile(file: ArchiveFile) {
        archiveDao.deleteFile(file)
    }

    override suspend fun getLastArchivedPosts(): List<ArchivePost> {
        return archiveDao.getLastArchivedPosts()
    }

    override suspend fun insertLastArchivedPost(post: ArchivePost) {
        archiveDao.insertLastArchivedPost(post)
    }

    /**
     * Insert and update are separate calls, so the caller must choose the one that matches whether
     * the row already exists.
     */
    override suspend fun updateLastArchivedPost(post: ArchivePost) {
        archiveDao.updateLastArchivedPost(post)
    }

    override suspend fun updateFile(file: ArchiveFile) {
        archiveDao.updateFile(file)
    }
}
