/*
 * Stores and reads camera records, user reports and camera sources in three SQLite tables through
 * a Room database, acting as the concrete CameraDao. Each write goes through an upsert adapter
 * that pairs an INSERT with an UPDATE keyed on id, so saving an existing id replaces that row.
 * Reads prepare a statement, look up each column index by name, then step through the rows and
 * build domain objects field by field. Nullable columns become Kotlin null, booleans are stored as
 * 0 or 1, and CameraType is stored as text through a shared Converters instance. The
 * Flow-returning queries run again whenever their named table is written, so observers get a fresh
 * list after each upsert or delete.
 */
package org.dralera.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraSource
import org.dralera.domain.model.CameraType
import org.dralera.domain.model.UserReport

/**
 * Takes the RoomDatabase that owns the connections; every query and write below runs through this
 * one database object, either inside performSuspending or inside a Flow made by createFlow.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CameraDao_Impl(
  private val `__db`: RoomDatabase,
) : CameraDao {
  /**
   * Shared by the camera insert, update and read paths: string(cameraType) turns the enum into
   * text before binding, and type(text) turns it back when reading. These two calls must be
   * inverses, or a camera that is saved and then read back would come out with a different
   * CameraType.
   */
  private val __converters: Converters = Converters()

  /**
   * Holds one INSERT adapter and one UPDATE adapter for the cameras table. Room's
   * EntityUpsertAdapter tries the insert first and falls back to the update when the insert hits a
   * unique or primary key conflict.
   */
  private val __upsertAdapterOfCamera: EntityUpsertAdapter<Camera>
  init {
    this.__upsertAdapterOfCamera = EntityUpsertAdapter<Camera>(object : EntityInsertAdapter<Camera>() {
      // Lists the 21 columns in a fixed order, and the bind indices 1 to 21 below must follow that
      // same order. If a column is added here without moving the bind calls, every value after it
      // lands in the wrong column.
      protected override fun createQuery(): String = "INSERT INTO `cameras` (`id`,`sourceId`,`source`,`latitude`,`longitude`,`cameraType`,`vendor`,`direction`,`directionReference`,`roadName`,`city`,`state`,`zip`,`confidence`,`active`,`lastVerified`,`createdAt`,`updatedAt`,`sourceUrl`,`license`,`demo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills the insert placeholders from one Camera. Non-null fields are bound directly, and
      // each nullable field is checked first so that a missing value is stored as SQL NULL instead
      // of a text or number.
      protected override fun bind(statement: SQLiteStatement, entity: Camera) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.sourceId)
        statement.bindText(3, entity.source)
        statement.bindDouble(4, entity.latitude)
        statement.bindDouble(5, entity.longitude)
        // The column holds the converter's text form of the enum, not the enum itself, so a change
        // to Converters also changes what rows already on disk mean.
        statement.bindText(6, __converters.string(entity.cameraType))
        // Each nullable column uses the same pattern: a null property binds NULL at its index, and
        // any other value binds the value. For example, a camera with vendor = null stores NULL at
        // index 7, and the reader later maps it back to null.
        val _tmpVendor: String? = entity.vendor
        if (_tmpVendor == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpVendor)
        }
        val _tmpDirection: Double? = entity.direction
        if (_tmpDirection == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpDirection)
        }
        statement.bindText(9, entity.directionReference)
        val _tmpRoadName: String? = entity.roadName
        if (_tmpRoadName == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpRoadName)
        }
        val _tmpCity: String? = entity.city
        if (_tmpCity == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCity)
        }
        val _tmpState: String? = entity.state
        if (_tmpState == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpState)
        }
        val _tmpZip: String? = entity.zip
        if (_tmpZip == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpZip)
        }
        statement.bindText(14, entity.confidence)
        // Booleans are stored as integers, true as 1 and false as 0. observe() filters on active =
        // 1, so a camera saved with active = false is still stored but disappears from that Flow.
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmpLastVerified: String? = entity.lastVerified
        if (_tmpLastVerified == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpLastVerified)
        }
        statement.bindText(17, entity.createdAt)
        statement.bindText(18, entity.updatedAt)
        statement.bindText(19, entity.sourceUrl)
        statement.bindText(20, entity.license)
        // demo uses the same 1/0 encoding as active. Every read path turns any nonzero value back
        // into true.
        val _tmp_1: Int = if (entity.demo) 1 else 0
        statement.bindLong(21, _tmp_1.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Camera>() {
      // Sets every column, id included, and adds a 22nd placeholder for the WHERE clause. The
      // update path of the upsert therefore rewrites the whole row that matches the entity's id.
      protected override fun createQuery(): String = "UPDATE `cameras` SET `id` = ?,`sourceId` = ?,`source` = ?,`latitude` = ?,`longitude` = ?,`cameraType` = ?,`vendor` = ?,`direction` = ?,`directionReference` = ?,`roadName` = ?,`city` = ?,`state` = ?,`zip` = ?,`confidence` = ?,`active` = ?,`lastVerified` = ?,`createdAt` = ?,`updatedAt` = ?,`sourceUrl` = ?,`license` = ?,`demo` = ? WHERE `id` = ?"

      // Binds the same values in the same order as the insert bind, plus the id a second time for
      // the WHERE clause. Both methods must be edited together whenever a column changes.
      protected override fun bind(statement: SQLiteStatement, entity: Camera) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.sourceId)
        statement.bindText(3, entity.source)
        statement.bindDouble(4, entity.latitude)
        statement.bindDouble(5, entity.longitude)
        statement.bindText(6, __converters.string(entity.cameraType))
        val _tmpVendor: String? = entity.vendor
        if (_tmpVendor == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpVendor)
        }
        val _tmpDirection: Double? = entity.direction
        if (_tmpDirection == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpDirection)
        }
        statement.bindText(9, entity.directionReference)
        val _tmpRoadName: String? = entity.roadName
        if (_tmpRoadName == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpRoadName)
        }
        val _tmpCity: String? = entity.city
        if (_tmpCity == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCity)
        }
        val _tmpState: String? = entity.state
        if (_tmpState == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpState)
        }
        val _tmpZip: String? = entity.zip
        if (_tmpZip == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpZip)
        }
        statement.bindText(14, entity.confidence)
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmpLastVerified: String? = entity.lastVerified
        if (_tmpLastVerified == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpLastVerified)
        }
        statement.bindText(17, entity.createdAt)
        statement.bindText(18, entity.updatedAt)
        statement.bindText(19, entity.sourceUrl)
        statement.bindText(20, entity.license)
        val _tmp_1: Int = if (entity.demo) 1 else 0
        statement.bindLong(21, _tmp_1.toLong())
        // Index 22 is the WHERE id. Because the same id is also bound at index 1, the updated row
        // keeps its key, and an id with no existing row updates nothing.
        statement.bindText(22, entity.id)
      }
    })
  }

  /**
   * Upsert adapter pair for the reports table. It uses the same insert-then-update-on-conflict
   * scheme as the camera adapter, with 8 columns.
   */
  private val __upsertAdapterOfUserReport: EntityUpsertAdapter<UserReport>
  init {
    this.__upsertAdapterOfUserReport = EntityUpsertAdapter<UserReport>(object : EntityInsertAdapter<UserReport>() {
      protected override fun createQuery(): String = "INSERT INTO `reports` (`id`,`cameraId`,`reportType`,`description`,`latitude`,`longitude`,`createdAt`,`status`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserReport) {
        statement.bindText(1, entity.id)
        // cameraId may be null, so a report does not have to point to a camera. In that case NULL
        // is stored and reports() reads it back as null.
        val _tmpCameraId: String? = entity.cameraId
        if (_tmpCameraId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCameraId)
        }
        statement.bindText(3, entity.reportType)
        statement.bindText(4, entity.description)
        statement.bindDouble(5, entity.latitude)
        statement.bindDouble(6, entity.longitude)
        statement.bindText(7, entity.createdAt)
        statement.bindText(8, entity.status)
      }
    }, object : EntityDeleteOrUpdateAdapter<UserReport>() {
      // Rewrites all 8 columns of the report whose id matches the 9th placeholder.
      protected override fun createQuery(): String = "UPDATE `reports` SET `id` = ?,`cameraId` = ?,`reportType` = ?,`description` = ?,`latitude` = ?,`longitude` = ?,`createdAt` = ?,`status` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserReport) {
        statement.bindText(1, entity.id)
        val _tmpCameraId: String? = entity.cameraId
        if (_tmpCameraId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCameraId)
        }
        statement.bindText(3, entity.reportType)
        statement.bindText(4, entity.description)
        statement.bindDouble(5, entity.latitude)
        statement.bindDouble(6, entity.longitude)
        statement.bindText(7, entity.createdAt)
        statement.bindText(8, entity.status)
        // The WHERE id binding uses the entity's own id, so the conflict that sent the upsert to
        // this path is resolved by overwriting that same row.
        statement.bindText(9, entity.id)
      }
    })
  }

  /**
   * Upsert adapter pair for the sources table, with 7 columns. Only lastSync is nullable, and
   * enabled is stored as 1 or 0.
   */
  private val __upsertAdapterOfCameraSource: EntityUpsertAdapter<CameraSource>
  init {
    this.__upsertAdapterOfCameraSource = EntityUpsertAdapter<CameraSource>(object : EntityInsertAdapter<CameraSource>() {
      protected override fun createQuery(): String = "INSERT INTO `sources` (`id`,`name`,`url`,`license`,`updateFrequency`,`lastSync`,`enabled`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CameraSource) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.url)
        statement.bindText(4, entity.license)
        statement.bindText(5, entity.updateFrequency)
        // A null lastSync is stored as NULL; sources() turns it back into null instead of text.
        val _tmpLastSync: String? = entity.lastSync
        if (_tmpLastSync == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLastSync)
        }
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(7, _tmp.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<CameraSource>() {
      // The 8th placeholder is the WHERE id, bound from the same entity's id at the end of bind().
      protected override fun createQuery(): String = "UPDATE `sources` SET `id` = ?,`name` = ?,`url` = ?,`license` = ?,`updateFrequency` = ?,`lastSync` = ?,`enabled` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CameraSource) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.url)
        statement.bindText(4, entity.license)
        statement.bindText(5, entity.updateFrequency)
        val _tmpLastSync: String? = entity.lastSync
        if (_tmpLastSync == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLastSync)
        }
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        // Repeats the id from index 1 so the update targets the row it came from.
        statement.bindText(8, entity.id)
      }
    })
  }

  /**
   * Runs the interface's default clear() inside one transaction, so all of its database steps
   * commit together or roll back together when any step throws.
   */
  public override suspend fun clear(): Unit = performInTransactionSuspending(__db) {
    super@CameraDao_Impl.clear()
  }

  /**
   * Writes the whole list inside one write transaction, so an exception from any camera rolls back
   * the ones already written in this call. Each camera is inserted, or updated if its id already
   * exists, and a camera listed twice ends up with the later values.
   */
  public override suspend fun upsert(cameras: List<Camera>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCamera.upsert(_connection, cameras)
  }

  /**
   * Saves a single report inside a write transaction. Reusing an existing id overwrites that
   * report instead of failing.
   */
  public override suspend fun report(report: UserReport): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfUserReport.upsert(_connection, report)
  }

  /**
   * Saves or replaces one source by id inside a write transaction.
   */
  public override suspend fun source(source: CameraSource): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCameraSource.upsert(_connection, source)
  }

  /**
   * Returns only rows whose active flag is 1. The Flow watches the cameras table, so each upsert
   * or clearCameras() call triggers a new query and a new list.
   */
  public override fun observe(): Flow<List<Camera>> {
    val _sql: String = "SELECT * FROM cameras WHERE active = 1"
    // The second argument is false, so each emission runs the query without wrapping it in a
    // transaction. The table name array decides which writes cause the query to run again.
    return createFlow(__db, false, arrayOf("cameras")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indices are resolved by name once per run, before any rows are read.
        // getColumnIndexOrThrow throws if a column is missing from the result set, so a schema
        // without one of these columns fails here instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfCameraType: Int = getColumnIndexOrThrow(_stmt, "cameraType")
        val _columnIndexOfVendor: Int = getColumnIndexOrThrow(_stmt, "vendor")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfDirectionReference: Int = getColumnIndexOrThrow(_stmt, "directionReference")
        val _columnIndexOfRoadName: Int = getColumnIndexOrThrow(_stmt, "roadName")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfZip: Int = getColumnIndexOrThrow(_stmt, "zip")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastVerified: Int = getColumnIndexOrThrow(_stmt, "lastVerified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfLicense: Int = getColumnIndexOrThrow(_stmt, "license")
        val _columnIndexOfDemo: Int = getColumnIndexOrThrow(_stmt, "demo")
        // An empty table or no active rows gives an empty list, not null.
        val _result: MutableList<Camera> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so each pass builds
        // exactly one Camera.
        while (_stmt.step()) {
          val _item: Camera
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourceId: String
          _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpCameraType: CameraType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCameraType)
          // Turns the stored text back into a CameraType. The result depends entirely on
          // Converters.type and what it does with text it does not recognise.
          _tmpCameraType = __converters.type(_tmp)
          // isNull is checked before reading so that a NULL cell becomes null. Reading it with
          // getText or getDouble would not give null.
          val _tmpVendor: String?
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor)
          }
          val _tmpDirection: Double?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getDouble(_columnIndexOfDirection)
          }
          val _tmpDirectionReference: String
          _tmpDirectionReference = _stmt.getText(_columnIndexOfDirectionReference)
          val _tmpRoadName: String?
          if (_stmt.isNull(_columnIndexOfRoadName)) {
            _tmpRoadName = null
          } else {
            _tmpRoadName = _stmt.getText(_columnIndexOfRoadName)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpState: String?
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState)
          }
          val _tmpZip: String?
          if (_stmt.isNull(_columnIndexOfZip)) {
            _tmpZip = null
          } else {
            _tmpZip = _stmt.getText(_columnIndexOfZip)
          }
          val _tmpConfidence: String
          _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          val _tmpActive: Boolean
          val _tmp_1: Int
          // Reads the integer and treats any nonzero value as true, for example 1 becomes true and
          // 0 becomes false. Because of the WHERE clause, this is always true in observe().
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_1 != 0
          val _tmpLastVerified: String?
          if (_stmt.isNull(_columnIndexOfLastVerified)) {
            _tmpLastVerified = null
          } else {
            _tmpLastVerified = _stmt.getText(_columnIndexOfLastVerified)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpLicense: String
          _tmpLicense = _stmt.getText(_columnIndexOfLicense)
          val _tmpDemo: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDemo).toInt()
          _tmpDemo = _tmp_2 != 0
          // Arguments are passed by position, so their order must match Camera's constructor
          // parameters exactly. Putting two String arguments in the wrong order would still
          // compile and would silently mix up fields.
          _item = Camera(_tmpId,_tmpSourceId,_tmpSource,_tmpLatitude,_tmpLongitude,_tmpCameraType,_tmpVendor,_tmpDirection,_tmpDirectionReference,_tmpRoadName,_tmpCity,_tmpState,_tmpZip,_tmpConfidence,_tmpActive,_tmpLastVerified,_tmpCreatedAt,_tmpUpdatedAt,_tmpSourceUrl,_tmpLicense,_tmpDemo)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when reading a row or resolving a column throws, so a
        // failed run does not leave it open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every camera, active or not, as a single snapshot with no later updates. This differs
   * from observe(), which filters on active and keeps emitting new lists.
   */
  public override suspend fun all(): List<Camera> {
    val _sql: String = "SELECT * FROM cameras"
    // The arguments are read-only = true and in transaction = false, so this query runs as a plain
    // read.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfCameraType: Int = getColumnIndexOrThrow(_stmt, "cameraType")
        val _columnIndexOfVendor: Int = getColumnIndexOrThrow(_stmt, "vendor")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfDirectionReference: Int = getColumnIndexOrThrow(_stmt, "directionReference")
        val _columnIndexOfRoadName: Int = getColumnIndexOrThrow(_stmt, "roadName")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfZip: Int = getColumnIndexOrThrow(_stmt, "zip")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastVerified: Int = getColumnIndexOrThrow(_stmt, "lastVerified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfLicense: Int = getColumnIndexOrThrow(_stmt, "license")
        // The same column lookup and row mapping as observe(). Any change to the Camera columns
        // must be made in both places.
        val _columnIndexOfDemo: Int = getColumnIndexOrThrow(_stmt, "demo")
        val _result: MutableList<Camera> = mutableListOf()
        while (_stmt.step()) {
          val _item: Camera
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourceId: String
          _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpCameraType: CameraType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCameraType)
          _tmpCameraType = __converters.type(_tmp)
          val _tmpVendor: String?
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor)
          }
          val _tmpDirection: Double?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getDouble(_columnIndexOfDirection)
          }
          val _tmpDirectionReference: String
          _tmpDirectionReference = _stmt.getText(_columnIndexOfDirectionReference)
          val _tmpRoadName: String?
          if (_stmt.isNull(_columnIndexOfRoadName)) {
            _tmpRoadName = null
          } else {
            _tmpRoadName = _stmt.getText(_columnIndexOfRoadName)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpState: String?
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState)
          }
          val _tmpZip: String?
          if (_stmt.isNull(_columnIndexOfZip)) {
            _tmpZip = null
          } else {
            _tmpZip = _stmt.getText(_columnIndexOfZip)
          }
          val _tmpConfidence: String
          _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          val _tmpActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          // Unlike observe(), this can produce false here, because inactive rows are not filtered
          // out.
          _tmpActive = _tmp_1 != 0
          val _tmpLastVerified: String?
          if (_stmt.isNull(_columnIndexOfLastVerified)) {
            _tmpLastVerified = null
          } else {
            _tmpLastVerified = _stmt.getText(_columnIndexOfLastVerified)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpLicense: String
          _tmpLicense = _stmt.getText(_columnIndexOfLicense)
          val _tmpDemo: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDemo).toInt()
          _tmpDemo = _tmp_2 != 0
          _item = Camera(_tmpId,_tmpSourceId,_tmpSource,_tmpLatitude,_tmpLongitude,_tmpCameraType,_tmpVendor,_tmpDirection,_tmpDirectionReference,_tmpRoadName,_tmpCity,_tmpState,_tmpZip,_tmpConfidence,_tmpActive,_tmpLastVerified,_tmpCreatedAt,_tmpUpdatedAt,_tmpSourceUrl,_tmpLicense,_tmpDemo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists reports newest first. createdAt is a text column, so the ordering compares strings
   * character by character; "9" sorts ahead of "10" in descending order. The result is
   * chronological only when every createdAt uses the same fixed-width format.
   */
  public override fun reports(): Flow<List<UserReport>> {
    val _sql: String = "SELECT * FROM reports ORDER BY createdAt DESC"
    // Re-queries only when the reports table changes. Writes to cameras or sources do not cause a
    // new emission here.
    return createFlow(__db, false, arrayOf("reports")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCameraId: Int = getColumnIndexOrThrow(_stmt, "cameraId")
        val _columnIndexOfReportType: Int = getColumnIndexOrThrow(_stmt, "reportType")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<UserReport> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserReport
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          // A NULL cameraId becomes null, matching the nullable binding used by the report
          // adapter.
          val _tmpCameraId: String?
          if (_stmt.isNull(_columnIndexOfCameraId)) {
            _tmpCameraId = null
          } else {
            _tmpCameraId = _stmt.getText(_columnIndexOfCameraId)
          }
          val _tmpReportType: String
          _tmpReportType = _stmt.getText(_columnIndexOfReportType)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // Positional arguments must follow UserReport's constructor order: id, cameraId,
          // reportType, description, latitude, longitude, createdAt, status.
          _item = UserReport(_tmpId,_tmpCameraId,_tmpReportType,_tmpDescription,_tmpLatitude,_tmpLongitude,_tmpCreatedAt,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all sources, enabled or not, with no ordering clause, so the order of the list is
   * whatever SQLite returns. It re-runs when the sources table changes.
   */
  public override fun sources(): Flow<List<CameraSource>> {
    val _sql: String = "SELECT * FROM sources"
    return createFlow(__db, false, arrayOf("sources")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfLicense: Int = getColumnIndexOrThrow(_stmt, "license")
        val _columnIndexOfUpdateFrequency: Int = getColumnIndexOrThrow(_stmt, "updateFrequency")
        val _columnIndexOfLastSync: Int = getColumnIndexOrThrow(_stmt, "lastSync")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _result: MutableList<CameraSource> = mutableListOf()
        while (_stmt.step()) {
          val _item: CameraSource
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpLicense: String
          _tmpLicense = _stmt.getText(_columnIndexOfLicense)
          val _tmpUpdateFrequency: String
          _tmpUpdateFrequency = _stmt.getText(_columnIndexOfUpdateFrequency)
          val _tmpLastSync: String?
          if (_stmt.isNull(_columnIndexOfLastSync)) {
            _tmpLastSync = null
          } else {
            _tmpLastSync = _stmt.getText(_columnIndexOfLastSync)
          }
          val _tmpEnabled: Boolean
          val _tmp: Int
          // Any nonzero value reads as true, which matches the 1/0 encoding used when binding
          // enabled.
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          // The constructor is called with positional arguments, so their order must match
          // CameraSource's parameters.
          _item = CameraSource(_tmpId,_tmpName,_tmpUrl,_tmpLicense,_tmpUpdateFrequency,_tmpLastSync,_tmpEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every camera row, inactive ones included, inside a write transaction. Anything
   * collecting observe() then receives an empty list.
   */
  public override suspend fun clearCameras(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cameras"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE returns no rows, so a single step() runs the whole statement.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes all sources inside a write transaction. Anything collecting sources() gets an empty
   * list next.
   */
  public override suspend fun clearSources(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sources"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // One step runs the DELETE to completion, and its result is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the reports table inside a write transaction. reports() then emits an empty list.
   */
  public override suspend fun clearReports(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM reports"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * getRequiredConverters returns an empty list. The Converters used above are created directly as
   * a field instead of being supplied from outside.
   */
  public companion object {
    /**
     * @suppress
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
