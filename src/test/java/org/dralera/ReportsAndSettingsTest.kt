package org.dralera

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dralera.data.local.Settings
import org.dralera.domain.model.UserReport
import org.dralera.presentation.AppViewModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReportsAndSettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val dao get() = app.graph.repository.dao

    @Test fun aReportFromTheFormIsSavedAndExported() {
        storeLocation("34.5", "-80.5")
        val scenario = compose.start()
        compose.onNodeWithText("Report a new camera").performClick()
        compose.onNodeWithText("What did you observe?").performTextInput("  Camera on the signal mast  ")
        compose.onNodeWithText("Report a new camera").performClick()
        compose.waitForText("Report saved on this phone for review. It has not been published or sent.")
        val vm = viewModel(scenario)
        compose.waitUntil(10_000) { vm.reports.value.isNotEmpty() }
        compose.onNodeWithText("Export reports").performScrollTo().performClick()
        val file = File(app.cacheDir, "reports.json")
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForText("1 reports exported. Nothing was sent automatically.")
        val export = JSONObject(file.readText())
        val report = export.getJSONArray("reports").getJSONObject(0)
        assertEquals(listOf(1, "Camera on the signal mast", 34.5, -80.5, true),
            listOf(export.getInt("schemaVersion"), report.getString("description"), report.getDouble("latitude"), report.getDouble("longitude"), report.isNull("cameraId")))
    }

    @Test fun deleteEmptiesTheTablesAndTheStoredLocation() {
        storeLocation("34.0", "-81.0")
        save(camera("c1", 34.0, -81.0))
        runBlocking { dao.report(UserReport("r1", null, "NEW_CAMERA", "A camera", 34.0, -81.0, "2026-01-01T00:00:00Z")) }
        compose.start()
        compose.onNodeWithText("Delete saved cameras and reports").performScrollTo().performClick()
        compose.onNodeWithText("Delete data").performClick()
        compose.waitForText("Saved cameras and reports deleted.")
        assertEquals(listOf(0, 0, 0), runBlocking { listOf(dao.all().size, dao.sources().first().size, dao.reports().first().size) })
        assertFalse(app.getSharedPreferences("last_location", 0).contains("lat"))
    }

    @Test fun aChangedSettingIsKeptForTheNextStart() {
        compose.start()
        compose.onNodeWithText("Metric units").performScrollTo().performClick()
        compose.onNodeWithText("Warning radius: 152 m").assertExists()
        assertTrue(Settings(app).flow.value.metric)
    }

    @Test fun saveReportRefusesBadCoordinatesShortDescriptionsAndDriveMode() {
        val vm = AppViewModel(app)
        fun refusal(description: String, latitude: String = "34.0"): String {
            vm.saveReport(null, "NEW_CAMERA", description, latitude, "-81.0") {}
            shadowOf(Looper.getMainLooper()).idle()
            return vm.message.value
        }
        assertEquals("Enter valid coordinates", refusal("A camera", latitude = "90.5"))
        assertEquals("For input string: \"north\"", refusal("A camera", latitude = "north"))
        assertEquals("Description must be 5–2000 characters", refusal("  abcd  "))
        app.graph.drive.active.value = true
        assertEquals("Stop driving before reporting.", refusal("A camera"))
    }

    @Test fun settingsSwitchNearbyWarningsOnOnceForExistingInstalls() {
        val disk = app.getSharedPreferences("settings", 0)
        disk.edit().putBoolean("nearby", false).commit()
        assertTrue(Settings(app).flow.value.nearbyWarnings)
        disk.edit().putBoolean("nearby", false).commit()
        assertFalse(Settings(app).flow.value.nearbyWarnings)
    }
}
