/*
 * Sets up a Room database over SQLite with three tables: cameras, sources and reports. When Room
 * opens the database it uses the delegate from createOpenDelegate. createAllTables builds a fresh
 * schema and stamps room_master_table with the identity hash, onOpen starts invalidation tracking,
 * and onValidateSchema compares each live table with the expected columns and stops at the first
 * mismatch. The invalidation tracker and clearAllTables name the same three tables. The single DAO
 * is built lazily on the first call to cameras() and reused after that, and no auto-migrations,
 * foreign keys or indices are declared.
 */
package org.dralera.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

class CameraDatabase_Impl : CameraDatabase() {
  
  /**
   * Kotlin's default lazy is synchronized, so even concurrent first calls to cameras() build only
   * one CameraDao_Impl, and it is bound to this database.
   */
  private val _cameraDao: Lazy<CameraDao> = lazy {
    CameraDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // The 1 is the schema version. The first hash is the identity hash that createAllTables also
    // writes into room_master_table, and Room compares the stored value with it on open. The
    // second hash fills Room's legacy identity hash slot.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "846ff13eaac385722da1636c418842d6", "40d2ee4b57755126f2c0704b2ccfa5ae") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Each column's type, NOT NULL flag and primary key must match the TableInfo built in
        // onValidateSchema, or validation fails on the next open. IF NOT EXISTS keeps a repeat run
        // from failing on an existing table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cameras` (`id` TEXT NOT NULL, `sourceId` TEXT NOT NULL, `source` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `cameraType` TEXT NOT NULL, `vendor` TEXT, `direction` REAL, `directionReference` TEXT NOT NULL, `roadName` TEXT, `city` TEXT, `state` TEXT, `zip` TEXT, `confidence` TEXT NOT NULL, `active` INTEGER NOT NULL, `lastVerified` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `sourceUrl` TEXT NOT NULL, `license` TEXT NOT NULL, `demo` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sources` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `license` TEXT NOT NULL, `updateFrequency` TEXT NOT NULL, `lastSync` TEXT, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // cameraId is nullable and has no foreign key, so a report may have no camera or may name
        // an id that is absent from cameras.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reports` (`id` TEXT NOT NULL, `cameraId` TEXT, `reportType` TEXT NOT NULL, `description` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `createdAt` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row with id 42, so repeating this step overwrites
        // the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '846ff13eaac385722da1636c418842d6')")
      }

      // Only the three entity tables are dropped, and room_master_table stays.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cameras`")
        connection.execSQL("DROP TABLE IF EXISTS `sources`")
        connection.execSQL("DROP TABLE IF EXISTS `reports`")
      }

      // Nothing is seeded, so a freshly created database starts with all three tables empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This step lets the invalidation tracker observe writes on this connection, so observers
        // of cameras, sources or reports hear about changes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // This removes Room's FTS content-sync triggers before a migration, although this schema
        // declares no FTS tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Each table's expected TableInfo is built by hand and compared with read(connection, name)
      // from the live file. The first table that differs returns false with an Expected/Found
      // text, and the tables after it are not checked. For example, if vendor were NOT NULL on
      // disk, its notNull flag would differ and cameras would fail.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCameras: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The third argument is notNull, and the fourth is the 1-based position in the primary
        // key: 1 for id and 0 for every other column. The default value is null throughout.
        _columnsCameras.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("sourceId", TableInfo.Column("sourceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("cameraType", TableInfo.Column("cameraType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("vendor", TableInfo.Column("vendor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("direction", TableInfo.Column("direction", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("directionReference", TableInfo.Column("directionReference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("roadName", TableInfo.Column("roadName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("city", TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("state", TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("zip", TableInfo.Column("zip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("confidence", TableInfo.Column("confidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("lastVerified", TableInfo.Column("lastVerified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("sourceUrl", TableInfo.Column("sourceUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("license", TableInfo.Column("license", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCameras.put("demo", TableInfo.Column("demo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The empty foreign-key and index sets mean the live cameras table must also have none of
        // either for equality to hold.
        val _foreignKeysCameras: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCameras: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCameras: TableInfo = TableInfo("cameras", _columnsCameras, _foreignKeysCameras, _indicesCameras)
        val _existingCameras: TableInfo = read(connection, "cameras")
        // TableInfo equality compares table name, columns, foreign keys and indices as parsed
        // structures, not the CREATE statement text.
        if (!_infoCameras.equals(_existingCameras)) {
          // The message names the table and its entity class, then prints both table descriptions
          // so the difference can be read off directly.
          return RoomOpenDelegate.ValidationResult(false, """
              |cameras(org.dralera.domain.model.Camera).
              | Expected:
              |""".trimMargin() + _infoCameras + """
              |
              | Found:
              |""".trimMargin() + _existingCameras)
        }
        // The same check for sources, where only lastSync may be null.
        val _columnsSources: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSources.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSources.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSources.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSources.put("license", TableInfo.Column("license", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSources.put("updateFrequency", TableInfo.Column("updateFrequency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSources.put("lastSync", TableInfo.Column("lastSync", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSources.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSources: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSources: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSources: TableInfo = TableInfo("sources", _columnsSources, _foreignKeysSources, _indicesSources)
        val _existingSources: TableInfo = read(connection, "sources")
        if (!_infoSources.equals(_existingSources)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sources(org.dralera.domain.model.CameraSource).
              | Expected:
              |""".trimMargin() + _infoSources + """
              |
              | Found:
              |""".trimMargin() + _existingSources)
        }
        // The same check for reports; cameraId is its only nullable column, matching the CREATE
        // statement.
        val _columnsReports: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReports.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("cameraId", TableInfo.Column("cameraId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("reportType", TableInfo.Column("reportType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReports: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReports: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReports: TableInfo = TableInfo("reports", _columnsReports, _foreignKeysReports,
            _indicesReports)
        val _existingReports: TableInfo = read(connection, "reports")
        if (!_infoReports.equals(_existingReports)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reports(org.dralera.domain.model.UserReport).
              | Expected:
              |""".trimMargin() + _infoReports + """
              |
              | Found:
              |""".trimMargin() + _existingReports)
        }
        // Reached only when all three tables matched their expected descriptions.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // These table names must match those in createAllTables, or writes to a missing name would go
    // unnoticed by observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cameras", "sources", "reports")
  }

  public override fun clearAllTables() {
    // Passing false tells Room there are no foreign keys to handle while it deletes rows from the
    // three tables, and the tables themselves remain.
    super.performClear(false, "cameras", "sources", "reports")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // CameraDao is the only DAO, so the map has a single entry listing the converter classes its
    // implementation reports needing.
    _typeConvertersMap.put(CameraDao::class, CameraDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs are declared, so this set is empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // No auto-migrations are declared, so the list stays empty whatever specs are passed in.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built instance.
   */
  public override fun cameras(): CameraDao = _cameraDao.value
}
