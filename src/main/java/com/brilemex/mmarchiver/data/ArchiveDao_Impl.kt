/*
 * Maps ArchiveFile and ArchivePost objects to and from the archive_file and archive_post tables
 * for the ArchiveDao interface. The constructor builds one prepared-SQL adapter for each kind of
 * write against the shared RoomDatabase. Each suspend method passes its adapter, or a SELECT, to
 * performSuspending, which supplies a connection: writes run writable inside a transaction, and
 * reads run read-only without one. Readers step through the result rows, look up columns by name
 * and rebuild each entity field by field, turning the stored integers back into an Int for size
 * and a Boolean for archived.
 */
package com.brilemex.mmarchiver.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Holds one adapter per write operation, all built once in init and reused for every call, while
 * each read prepares its own statement per call.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ArchiveDao_Impl(
    __db: RoomDatabase,
) : ArchiveDao {
  /**
   * The shared database whose connections every method borrows through performSuspending; nothing
   * in this class opens or closes it.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters for the two entities; their SQL maps an id of 0 to NULL so SQLite assigns the
   * next AUTOINCREMENT key.
   */
  private val __insertAdapterOfArchiveFile: EntityInsertAdapter<ArchiveFile>

  private val __insertAdapterOfArchivePost: EntityInsertAdapter<ArchivePost>

  /**
   * Only ArchiveFile has a delete adapter; this class can insert and update ArchivePost rows but
   * never remove them.
   */
  private val __deleteAdapterOfArchiveFile: EntityDeleteOrUpdateAdapter<ArchiveFile>

  private val __updateAdapterOfArchiveFile: EntityDeleteOrUpdateAdapter<ArchiveFile>

  private val __updateAdapterOfArchivePost: EntityDeleteOrUpdateAdapter<ArchivePost>
  init {
    this.__db = __db
    this.__insertAdapterOfArchiveFile = object : EntityInsertAdapter<ArchiveFile>() {
      // INSERT OR ABORT fails the statement on any constraint violation, such as a duplicate
      // explicit id, instead of replacing the row. Example: an ArchiveFile with id 0 binds
      // nullif(0, 0) = NULL, so the row gets a fresh key, while id 7 is stored as 7.
      public override fun createQuery(): String = "INSERT OR ABORT INTO `archive_file` (`id`,`fileId`,`name`,`extension`,`size`,`mimeType`,`archived`,`archivedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: ArchiveFile) {
        // Parameter positions follow the column list in createQuery, so reordering one side
        // without the other stores values in the wrong columns.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fileId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.extension)
        // size is an Int widened to Long for binding, and getFilesToDownload and getAllFiles
        // narrow it back with toInt().
        statement.bindLong(5, entity.size.toLong())
        statement.bindText(6, entity.mimeType)
        // SQLite has no boolean type, so archived is stored as 1 or 0; the archived=0 filter in
        // getFilesToDownload matches on these values.
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.archivedAt)
      }
    }
    this.__insertAdapterOfArchivePost = object : EntityInsertAdapter<ArchivePost>() {
      public override fun createQuery(): String = "INSERT OR ABORT INTO `archive_post` (`id`,`channelId`,`lastArchivedPostId`) VALUES (nullif(?, 0),?,?)"

      public override fun bind(statement: SQLiteStatement, entity: ArchivePost) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.channelId)
        statement.bindText(3, entity.lastArchivedPostId)
      }
    }
    this.__deleteAdapterOfArchiveFile = object : EntityDeleteOrUpdateAdapter<ArchiveFile>() {
      // Matches on the primary key alone, so the entity's other fields play no part; an id with no
      // matching row deletes nothing and is not an error.
      public override fun createQuery(): String = "DELETE FROM `archive_file` WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: ArchiveFile) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfArchiveFile = object : EntityDeleteOrUpdateAdapter<ArchiveFile>() {
      // Rewrites every column, including id with its own value, in the row whose id equals the
      // entity's id; if no such row exists, nothing changes.
      public override fun createQuery(): String = "UPDATE OR ABORT `archive_file` SET `id` = ?,`fileId` = ?,`name` = ?,`extension` = ?,`size` = ?,`mimeType` = ?,`archived` = ?,`archivedAt` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: ArchiveFile) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fileId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.extension)
        statement.bindLong(5, entity.size.toLong())
        statement.bindText(6, entity.mimeType)
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.archivedAt)
        // The ninth parameter is the WHERE key and reuses entity.id, so an update can never move a
        // row to a different id.
        statement.bindLong(9, entity.id)
      }
    }
    this.__updateAdapterOfArchivePost = object : EntityDeleteOrUpdateAdapter<ArchivePost>() {
      // Same pattern as the file update: channelId and lastArchivedPostId are overwritten in the
      // row selected by id, which is bound again as the fourth parameter.
      public override fun createQuery(): String = "UPDATE OR ABORT `archive_post` SET `id` = ?,`channelId` = ?,`lastArchivedPostId` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: ArchivePost) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.channelId)
        statement.bindText(3, entity.lastArchivedPostId)
        statement.bindLong(4, entity.id)
      }
    }
  }

  /**
   * The arguments are the database, isReadOnly = false and inTransaction = true, so the insert
   * runs on a writable connection inside its own transaction; the new row id is not returned to
   * the caller.
   */
  public override suspend fun insertFile(file: ArchiveFile): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfArchiveFile.insert(_connection, file)
  }

  public override suspend fun updateFile(file: ArchiveFile): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfArchiveFile.handle(_connection, file)
  }

  /**
   * The row count that handle produces is discarded, so callers cannot tell whether a row was
   * actually deleted.
   */
  public override suspend fun deleteFile(file: ArchiveFile) {
    return performSuspending(__db, false, true) { __connection ->
        __deleteAdapterOfArchiveFile.handle(__connection, file)
    }
  }

  public override suspend fun getFilesToDownload(): List<ArchiveFile> {
    // Selects only rows whose archived flag is stored as 0; rows holding any other value are left
    // out.
    val _sql: String = "SELECT * FROM archive_file WHERE archived=0"
    // With isReadOnly = true and inTransaction = false, the query runs on a read connection with
    // no transaction around it.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * fixes no order; a missing column throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _result: MutableList<ArchiveFile> = mutableListOf()
        // step() advances one row and returns false after the last one, so on an empty result the
        // loop never runs and an empty list is returned.
        while (_stmt.step()) {
          val _item: ArchiveFile
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExtension: String
          _tmpExtension = _stmt.getText(_columnIndexOfExtension)
          val _tmpSize: Int
          // Narrows the stored 64-bit value to Int, matching the Int that the insert and update
          // adapters widened.
          _tmpSize = _stmt.getLong(_columnIndexOfSize).toInt()
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          // Any nonzero stored value reads as archived, although the adapters only ever write 1 or
          // 0.
          _tmpArchived = _tmp != 0
          val _tmpArchivedAt: Long
          _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
          _item = ArchiveFile(_tmpId,_tmpFileId,_tmpName,_tmpExtension,_tmpSize,_tmpMimeType,_tmpArchived,_tmpArchivedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement whether the loop finished normally or a column lookup or read
        // threw.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getFilesToDownload, but without the archived filter.
   */
  public override suspend fun getAllFiles(): List<ArchiveFile> {
    val _sql: String = "SELECT * FROM archive_file"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _result: MutableList<ArchiveFile> = mutableListOf()
        while (_stmt.step()) {
          val _item: ArchiveFile
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExtension: String
          _tmpExtension = _stmt.getText(_columnIndexOfExtension)
          val _tmpSize: Int
          _tmpSize = _stmt.getLong(_columnIndexOfSize).toInt()
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpArchivedAt: Long
          _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
          _item = ArchiveFile(_tmpId,_tmpFileId,_tmpName,_tmpExtension,_tmpSize,_tmpMimeType,_tmpArchived,_tmpArchivedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * archive_post has a unique index only on id, so inserting a second post for an existing
   * channelId adds another row rather than failing.
   */
  public override suspend fun insertLastArchivedPost(post: ArchivePost): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfArchivePost.insert(_connection, post)
  }

  /**
   * Updates the row selected by post.id; a post whose id is 0, or is not in the table, changes
   * nothing.
   */
  public override suspend fun updateLastArchivedPost(post: ArchivePost): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfArchivePost.handle(_connection, post)
  }

  /**
   * Returns every archive_post row with no ORDER BY, so callers get no guaranteed row order.
   */
  public override suspend fun getLastArchivedPosts(): List<ArchivePost> {
    val _sql: String = "SELECT * FROM archive_post"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfLastArchivedPostId: Int = getColumnIndexOrThrow(_stmt, "lastArchivedPostId")
        val _result: MutableList<ArchivePost> = mutableListOf()
        while (_stmt.step()) {
          val _item: ArchivePost
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpLastArchivedPostId: String
          _tmpLastArchivedPostId = _stmt.getText(_columnIndexOfLastArchivedPostId)
          _item = ArchivePost(_tmpId,_tmpChannelId,_tmpLastArchivedPostId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every mapped field is a Long, Int, String or Boolean that is bound directly;
     * ArchiveDatabase_Impl reports this list for ArchiveDao.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
