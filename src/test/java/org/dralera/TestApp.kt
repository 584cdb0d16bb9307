/*
 * Holds helpers shared by the tests, all working on the one DraleRaApp that app returns. camera,
 * save and storeLocation put data in place before a screen starts, and cameraJson and packageJson
 * build camera-package JSON. start launches MainActivity, after which viewModel and waitForText
 * read its state.
 */
package org.dralera

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraType
import org.dralera.presentation.AppViewModel
import org.json.JSONArray
import org.json.JSONObject

val app: DraleRaApp get() = ApplicationProvider.getApplicationContext()

/**
 * Every camera gets the same source "test", the same fixed timestamps and licence, and a sourceUrl
 * ending in its id, so cameras differ only in id, position and type.
 */
fun camera(id: String, latitude: Double, longitude: Double, type: CameraType = CameraType.SPEED_CAMERA) =
    Camera(id, "test", "Test source", latitude, longitude, type, createdAt = "2026-01-01T00:00:00Z",
        updatedAt = "2026-01-01T00:00:00Z", sourceUrl = "https://example.org/$id", license = "CC0-1.0")

/**
 * runBlocking is needed because repository.save suspends, so the cameras are stored before the
 * call returns.
 */
fun save(vararg cameras: Camera) = runBlocking { app.graph.repository.save(cameras.toList()) }

/**
 * commit() writes at once, so the location is stored before an activity reads it.
 */
fun storeLocation(latitude: String, longitude: String) =
    app.getSharedPreferences("last_location", 0).edit().putString("lat", latitude).putString("lon", longitude).commit()

fun ComposeTestRule.start(): ActivityScenario<MainActivity> {
    // Android has one Application a process, Robolectric one a test: the factory that lifecycle keeps
    // statically would hand the view model the first test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    // waitForIdle lets the first composition settle before the test looks at the screen.
    return ActivityScenario.launch(MainActivity::class.java).also { waitForIdle() }
}

/**
 * Polls for up to 10 s and throws if no node shows the text by then. With substring = true, longer
 * text that contains it also counts.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** One camera in CameraJson's package format, with its required fields. */
fun cameraJson(id: String): JSONObject = JSONObject().put("id", id).put("sourceId", "test").put("source", "Test source")
    .put("latitude", 34.0).put("longitude", -81.0).put("cameraType", "SPEED_CAMERA").put("createdAt", "2026-01-01T00:00:00Z")
    .put("updatedAt", "2026-01-01T00:00:00Z").put("sourceUrl", "https://example.org/$id").put("license", "CC0-1.0")

fun packageJson(vararg cameras: JSONObject, version: Int = 1): String =
    JSONObject().put("schemaVersion", version).put("cameras", JSONArray(cameras.toList())).toString()

fun viewModel(scenario: ActivityScenario<MainActivity>): AppViewModel {
    lateinit var vm: AppViewModel
    // onActivity runs the block on the main thread before returning, so vm is set by the next
    // line. ViewModelProvider(it) uses the activity's own store, so vm is the same instance the
    // screen uses.
    scenario.onActivity { vm = ViewModelProvider(it)[AppViewModel::class.java] }
    return vm
}
