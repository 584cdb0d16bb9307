/*
 * Builds the app's shared objects once per instance: a Room database file named cameras.db, the
 * settings, a repository over that database whose provider is chosen by BuildConfig.USE_MOCK_DATA,
 * and the drive state.
 */
package org.dralera

import android.app.Application
import androidx.room.Room
import org.dralera.data.local.CameraDatabase
import org.dralera.data.local.Settings
import org.dralera.data.remote.MockCameraDataProvider
import org.dralera.data.remote.OsmCameraProvider
import org.dralera.data.repository.CameraRepository
import org.dralera.location.DriveState

/** Simple service locator. */
class AppGraph(app: Application) {
    val database = Room.databaseBuilder(app, CameraDatabase::class.java, "cameras.db").build()
    val settings = Settings(app)
    val repository = CameraRepository(database, if (BuildConfig.USE_MOCK_DATA) MockCameraDataProvider(app) else OsmCameraProvider(app))
    val drive = DriveState()
}
