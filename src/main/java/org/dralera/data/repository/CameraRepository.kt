/*
 * Keeps the local camera table in step with a provider and exposes it as a Flow. refresh fetches
 * cameras near a point and hands them to save. save upserts them and writes one source row per
 * sourceId in a single transaction. It returns the number of cameras passed in.
 */
package org.dralera.data.repository

import androidx.room.withTransaction
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import org.dralera.data.local.CameraDao
import org.dralera.data.local.CameraDatabase
import org.dralera.data.remote.CameraDataProvider
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraSource

class CameraRepository(
    private val database: CameraDatabase,
    private val provider: CameraDataProvider,
) {
    val dao: CameraDao = database.cameras()

    val cameras: Flow<List<Camera>> = dao.observe()

    suspend fun refresh(lat: Double, lon: Double): Int {
        val fresh = provider.fetch(lat, lon)
        return save(fresh)
    }

    suspend fun save(cameras: List<Camera>): Int {
        database.withTransaction {
            // Loads every stored camera so creation times can be looked up by id.
            val existing = dao.all().associateBy { it.id }
            // Keep the original creation time of cameras already stored.
            dao.upsert(cameras.map { camera ->
                camera.copy(createdAt = existing[camera.id]?.createdAt ?: camera.createdAt)
            })
            // Each source row takes its name, URL and license from the first camera in its group,
            // so an empty list writes no sources.
            cameras.groupBy { it.sourceId }.forEach { (id, records) ->
                val first = records.first()
                dao.source(CameraSource(id, first.source, first.sourceUrl, first.license, "Manual; regional download at most once per day", Instant.now().toString(), true))
            }
        }
        return cameras.size
    }
}
