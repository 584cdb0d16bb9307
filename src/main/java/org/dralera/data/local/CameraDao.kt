/*
 * Room DAO over the cameras, camera_sources and user_reports tables. The three Flow queries
 * re-emit their whole list whenever their table changes, while the suspend calls read, insert or
 * delete once. Sources list enabled ones first, then by id; reports list the highest id first.
 */
package org.dralera.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraSource
import org.dralera.domain.model.UserReport

@Dao
interface CameraDao {
    @Query("SELECT * FROM cameras")
    fun observe(): Flow<List<Camera>>

    @Query("SELECT * FROM cameras")
    suspend fun all(): List<Camera>

    /**
     * REPLACE makes an insert with an existing primary key overwrite that row, so saving the same
     * camera twice keeps one updated row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(cameras: List<Camera>)

    @Query("DELETE FROM cameras")
    suspend fun clearCameras()

    // ---- Camera sources ---------------------------------------------
    @Query("SELECT * FROM camera_sources ORDER BY enabled DESC, id ASC")
    fun sources(): Flow<List<CameraSource>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun source(source: CameraSource)

    // ---- User reports -----------------------------------------------
    @Query("SELECT * FROM user_reports ORDER BY id DESC")
    fun reports(): Flow<List<UserReport>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun report(report: UserReport)

    @Query("DELETE FROM user_reports")
    suspend fun clearReports()

    @Query("DELETE FROM camera_sources")
    suspend fun clearSources()

    /**
     * Empties the cameras, then the sources, then the reports, each with its own DELETE statement.
     */
    suspend fun clear() {
        clearCameras()
        clearSources()
        clearReports()
    }
}
