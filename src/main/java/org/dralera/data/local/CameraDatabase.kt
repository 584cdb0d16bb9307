/*
 * Room database at version 1 over the camera, source and report entities, with no exported schema;
 * all three tables are reached through the one CameraDao.
 */
package org.dralera.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraSource
import org.dralera.domain.model.UserReport

@Database(entities = [Camera::class, CameraSource::class, UserReport::class], version = 1, exportSchema = false)
abstract class CameraDatabase : RoomDatabase() {
    abstract fun cameras(): CameraDao
}
