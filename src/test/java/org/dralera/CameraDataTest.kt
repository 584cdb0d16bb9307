package org.dralera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import org.dralera.data.remote.MockCameraDataProvider
import org.dralera.data.repository.CameraRepository
import org.dralera.presentation.AppViewModel
import org.dralera.presentation.DemoDataLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.OverpassServer

@RunWith(AndroidJUnit4::class)
class CameraDataTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun savedIds() = runBlocking { app.graph.repository.dao.all() }.map { it.id }.toSet()

    @Test fun regionalDownloadSavesWhatOverpassAnswers(): Unit = OverpassServer(File("stubs/overpass-data.json")).use { server ->
        app.getSharedPreferences("downloads", 0).edit().putString("interpreter", server.url()).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gpsFix(34.0, -81.0)
        compose.start()
        compose.onNodeWithText("Download cameras near me").performClick()
        compose.waitForText("4 documented cameras received. Coverage is incomplete; saved data works offline.")
        assertEquals(setOf("osm:node/1001", "osm:node/1002", "osm:node/1003", "osm:way/2001"), savedIds())
        compose.onNodeWithText("Flock / ALPR · ", substring = true).assertExists()
    }

    @Test fun importSavesThePickedPackage() {
        val file = File(app.cacheDir, "package.json").apply { writeText(packageJson(cameraJson("pkg:1"))) }
        val scenario = compose.start()
        compose.onNodeWithText("Import camera package").performClick()
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForText("1 camera records imported.")
        assertEquals(setOf("pkg:1"), savedIds())
    }

    @Test fun starterRegionLoadsFromTheAsset() {
        compose.start()
        compose.onNodeWithText("Load starter region (offline)").performClick()
        compose.waitForText("3 documented SC-region cameras loaded offline.", substring = true)
        assertEquals(setOf("starter:1", "starter:2", "starter:3"), savedIds())
    }

    @Test fun cameraDetailShowsItsFieldsAndOpensTheSourceRecord() {
        storeLocation("34.0", "-81.0")
        save(camera("c1", 34.0, -81.0).copy(vendor = "Acme", roadName = "Main Street", zip = "29201", lastVerified = "2026-05-01"))
        val scenario = compose.start()
        compose.waitForText("Speed camera · 0 ft")
        compose.onNodeWithText("Speed camera · 0 ft").performClick()
        for (field in listOf("Vendor: Acme", "Road: Main Street", "ZIP: 29201", "Last verified: 2026-05-01", "License: CC0-1.0", "City: Unknown"))
            compose.onNodeWithText(field).assertExists()
        compose.onNodeWithText("Open source record").performScrollTo().performClick()
        scenario.onActivity {
            val view = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "https://example.org/c1", view.action to view.dataString)
        }
        compose.onNodeWithText("Back").performScrollTo().performClick()
        compose.onNodeWithText("Refresh location").assertExists()
    }

    @Test fun demoDataLoaderPutsTheDemoCamerasAndLocationInPlace() {
        // The repository as AppGraph builds it when BuildConfig.USE_MOCK_DATA is set (false in this build).
        AppGraph::class.java.getDeclaredField("repository").apply { isAccessible = true }
            .set(app.graph, CameraRepository(app.graph.database, MockCameraDataProvider(app)))
        val vm = AppViewModel(app)
        runBlocking { DemoDataLoader(vm)() }
        assertEquals(setOf("demo:1", "demo:2", "demo:3"), savedIds())
        assertTrue(runBlocking { app.graph.repository.dao.all() }.all { it.demo })
        assertEquals(34.0 to -81.034, vm.location.value!!.let { it.latitude to it.longitude })
        assertEquals("DEMO ONLY · All camera locations are fictional.", vm.message.value)
    }
}
