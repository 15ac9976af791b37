/*
 * Supplies ArchiveDatabase with its schema through a RoomOpenDelegate, which creates and drops the
 * archive_post and archive_file tables and, when the database opens, checks that the tables on
 * disk match the expected columns and indices. The DAO is built lazily from this database, so
 * every archiveDao() call returns the same ArchiveDao_Impl. The invalidation tracker and
 * clearAllTables receive the same two table names, and the type converters and auto-migrations are
 * declared empty. A column change must be made in the CREATE statement, the validation map and the
 * DAO's SQL together; otherwise validation reports a mismatch or the DAO's statements fail.
 */
package com.brilemex.mmarchiver.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Subclass of ArchiveDatabase that implements its abstract archiveDao() and the RoomDatabase hooks
 * for opening, tracking and clearing.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
internal class ArchiveDatabase_Impl : ArchiveDatabase() {
  /**
   * lazy, in its default synchronized mode, builds the DAO once on the first archiveDao() call,
   * even when several threads call at the same time.
   */
  private val _archiveDao: Lazy<ArchiveDao> = lazy {
    ArchiveDao_Impl(this)
  }

  public override fun archiveDao(): ArchiveDao = _archiveDao.value

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument, 1, matches version = 1 on ArchiveDatabase, and the first hash string is
    // the same value that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "a3d4f1b10ce61417608a22f0567a14d0", "7a1083c56b8b07f9308a667a4fe1e648") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS turns each CREATE into a no-op for a table or index that is already
        // present; the column types and NOT NULL flags here must match the TableInfo entries in
        // onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `archive_post` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` TEXT NOT NULL, `lastArchivedPostId` TEXT NOT NULL)")
        // A unique index on id sits alongside the primary key, and onValidateSchema expects
        // exactly this index, so removing it from only one of the two places makes validation
        // fail.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_archive_post_id` ON `archive_post` (`id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `archive_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` TEXT NOT NULL, `name` TEXT NOT NULL, `extension` TEXT NOT NULL, `size` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, `archived` INTEGER NOT NULL, `archivedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_archive_file_id` ON `archive_file` (`id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row with id 42, overwriting any identity hash already
        // stored there.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a3d4f1b10ce61417608a22f0567a14d0')")
      }

      // Drops only the two entity tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `archive_post`")
        connection.execSQL("DROP TABLE IF EXISTS `archive_file`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Sets up the invalidation tracker on each opened connection, so writes to the tables named
      // in createInvalidationTracker can be observed.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step, removing FTS sync triggers from the connection.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, reads the actual one from the connection
      // with read, and compares the two with equals. archive_post is checked first, and the first
      // mismatch returns at once with an Expected/Found message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsArchivePost: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, type, notNull, primary key position (1 for id, 0 for
        // every other column), default value and origin.
        _columnsArchivePost.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchivePost.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchivePost.put("lastArchivedPostId", TableInfo.Column("lastArchivedPostId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysArchivePost: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesArchivePost: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesArchivePost.add(TableInfo.Index("index_archive_post_id", true, listOf("id"),
            listOf("ASC")))
        val _infoArchivePost: TableInfo = TableInfo("archive_post", _columnsArchivePost,
            _foreignKeysArchivePost, _indicesArchivePost)
        val _existingArchivePost: TableInfo = read(connection, "archive_post")
        if (!_infoArchivePost.equals(_existingArchivePost)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |archive_post(com.brilemex.mmarchiver.data.ArchivePost).
              | Expected:
              |""".trimMargin() + _infoArchivePost + """
              |
              | Found:
              |""".trimMargin() + _existingArchivePost)
        }
        val _columnsArchiveFile: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsArchiveFile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchiveFile.put("fileId", TableInfo.Column("fileId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchiveFile.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchiveFile.put("extension", TableInfo.Column("extension", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchiveFile.put("size", TableInfo.Column("size", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchiveFile.put("mimeType", TableInfo.Column("mimeType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchiveFile.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArchiveFile.put("archivedAt", TableInfo.Column("archivedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysArchiveFile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesArchiveFile: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesArchiveFile.add(TableInfo.Index("index_archive_file_id", true, listOf("id"),
            listOf("ASC")))
        val _infoArchiveFile: TableInfo = TableInfo("archive_file", _columnsArchiveFile,
            _foreignKeysArchiveFile, _indicesArchiveFile)
        // Runs the same check for archive_file, which is reached only if archive_post matched.
        val _existingArchiveFile: TableInfo = read(connection, "archive_file")
        if (!_infoArchiveFile.equals(_existingArchiveFile)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |archive_file(com.brilemex.mmarchiver.data.ArchiveFile).
              | Expected:
              |""".trimMargin() + _infoArchiveFile + """
              |
              | Found:
              |""".trimMargin() + _existingArchiveFile)
        }
        // Reached only when both tables match their expected definitions.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow or view tables, so only these two table names are tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "archive_post",
        "archive_file")
  }

  public override fun clearAllTables() {
    // The false argument tells performClear that the tables have no foreign keys, consistent with
    // the empty foreign key sets in onValidateSchema; every row of both tables is deleted.
    super.performClear(false, "archive_post", "archive_file")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Registers ArchiveDao with the empty converter list from ArchiveDao_Impl.requiredConverters.
    _typeConvertersMap.put(ArchiveDao::class, ArchiveDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so moving past version 1 relies on the
   * fallbackToDestructiveMigration setting in ArchiveDatabase.getDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns an empty list, consistent with the empty spec set above.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }
}
