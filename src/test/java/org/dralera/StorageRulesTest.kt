/*
 * Checks the refusals OsmCameraProvider gives before downloading, which are set up through the
 * "downloads" preferences. It also checks how the repository merges a camera that is saved twice
 * and records its source. refusal() runs one blocking fetch at a fixed point and keeps only the
 * failure's message, or null when the fetch succeeds.
 */
package org.dralera

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.dralera.data.remote.OsmCameraProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StorageRulesTest {
    private val downloads = app.getSharedPreferences("downloads", 0)

    private fun refusal() = runCatching { runBlocking { OsmCameraProvider(app).fetch(34.04, -80.96) } }.exceptionOrNull()?.message

    @Test fun osmProviderRefusesWithinAMinuteADownloadedRegionAndARemark() {
        val now = System.currentTimeMillis()
        // An attempt 30 s ago falls inside the one-minute wait.
        downloads.edit().putLong("attempt", now - 30_000).commit()
        assertEquals("Please wait one minute before retrying", refusal())
        // At 61 s the wait is over. The region key is the fetch point 34.04, -80.96 rounded to one
        // decimal, stamped an hour ago.
        downloads.edit().putLong("attempt", now - 61_000).putLong("34.0,-81.0", now - 3_600_000).commit()
        assertEquals("This region was downloaded today. Cached cameras are ready.", refusal())
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"remark":"runtime error: Query timed out","elements":[]}"""))
            // clear() drops the attempt and region stamps so neither earlier refusal fires, and
            // leaves only the interpreter address.
            downloads.edit().clear().putString("interpreter", server.url("/api/interpreter").toString()).commit()
            assertEquals("The data service returned an incomplete region. Try later.", refusal())
            // An answer carrying a remark must not stamp the region as downloaded.
            assertFalse(downloads.contains("34.0,-81.0"))
        }
    }

    @Test fun saveKeepsTheFirstCreationTimeAndWritesTheSourceRow() = runBlocking {
        app.graph.repository.save(listOf(camera("c1", 34.0, -81.0)))
        // The second save brings a later createdAt and a new road name. The stored row keeps the
        // first createdAt but takes the new name.
        app.graph.repository.save(listOf(camera("c1", 34.0, -81.0).copy(createdAt = "2026-06-01T00:00:00Z", roadName = "New Road")))
        val stored = app.graph.repository.dao.all().single()
        assertEquals("2026-01-01T00:00:00Z" to "New Road", stored.createdAt to stored.roadName)
        val source = app.graph.repository.dao.sources().first().single()
        assertEquals(listOf("test", "Test source", "https://example.org/c1", "CC0-1.0"), listOf(source.id, source.name, source.url, source.license))
    }
}
