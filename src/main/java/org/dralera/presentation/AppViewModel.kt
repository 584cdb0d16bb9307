/*
 * Holds the app's screen state: repository cameras, reports and sources as eagerly shared
 * StateFlows, plus location, a status line, a busy flag and a user message. A location comes from
 * a single high-accuracy fused-provider request capped at 20 s, and each success is written to
 * private preferences so the next instance starts from the last position. Locate, import and
 * starter-region loading share the busy flag and return early while it is set, and several actions
 * refuse to run in drive mode. Failures become message or status text, though real cancellation on
 * the location paths is rethrown.
 */
package org.dralera.presentation

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.tasks.await
import org.dralera.DraleRaApp
import org.dralera.data.remote.CameraJson
import org.dralera.data.remote.readLimited
import org.dralera.domain.model.Fix
import org.dralera.domain.model.UserReport
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException

class AppViewModel(
    app: Application
) : AndroidViewModel(app) {
    /**
     * Casting here requires the Application to be DraleRaApp; any other class throws
     * ClassCastException when the view model is built.
     */
    val graph = (app as DraleRaApp).graph
    /**
     * Eager sharing keeps `.value` current even with no UI collector, which exportReports relies
     * on; until the first emission the value is an empty list.
     */
    val cameras = graph.repository.cameras.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val reports = graph.repository.dao.reports().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val sources = graph.repository.dao.sources().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Stores lat and lon as strings plus a write time in millis; only lat and lon are read back.
     */
    private val locationDisk = app.getSharedPreferences("last_location", Context.MODE_PRIVATE)
    /**
     * Must be declared after locationDisk, because property initializers run in order and
     * restoredLocation reads locationDisk.
     */
    val location = MutableStateFlow(restoredLocation())
    val locationStatus = MutableStateFlow(if (location.value == null) "Location not yet available" else "Last known location · waiting for fresh GPS")

    val busy = MutableStateFlow(false)
    val message = MutableStateFlow("Camera coverage may be incomplete. Review your saved region before driving.")

    /**
     * The `return null` exits restoredLocation when a key is missing, and runCatching turns an
     * unparsable string or out-of-range coordinate into null. Only coordinates are stored, so
     * bearing is null, speed and accuracy are 0.0, and time is -1.
     */
    private fun restoredLocation(): Fix? = runCatching {
        val lat = locationDisk.getString("lat", null)?.toDouble() ?: return null
        val lon = locationDisk.getString("lon", null)?.toDouble() ?: return null
        require(lat.isFinite() && lat in -90.0..90.0 && lon.isFinite() && lon in -180.0..180.0)
        Fix(lat, lon, null, 0.0, 0.0, -1)
    }.getOrNull()

    /**
     * Single sink for fresh fixes; apply() writes the preferences asynchronously.
     */
    private fun rememberLocation(value: Fix) {
        location.value = value
        locationDisk.edit().putString("lat", value.latitude.toString()).putString("lon", value.longitude.toString()).putLong("time", System.currentTimeMillis()).apply()
        locationStatus.value = "Location updated just now"
    }

    /**
     * Lets refreshLocationOnOpen skip overlapping runs and lets pauseLocationRefresh and locate
     * cancel a pending automatic request.
     */
    private var autoLocationJob: Job? = null
    /**
     * Only checks the permission; it never asks for it, and it does nothing while drive mode is
     * on.
     */
    fun refreshLocationOnOpen() {
        if (graph.drive.active.value || autoLocationJob?.isActive == true) return
        if (ContextCompat.checkSelfPermission(getApplication<Application>(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationStatus.value = "Allow precise location once to refresh automatically when you open the app."
            return
        }
        autoLocationJob = viewModelScope.launch {
            locationStatus.value = if (location.value == null) "Finding your location..." else "Last known location · getting fresh GPS..."
            try {
                rememberLocation(currentFix())
            } catch (e: Exception) {
                // Real cancellation is rethrown; a timeout is reported like any other failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // The last-known suffix is added only when a location exists, for example "Timed
                // out waiting for 20000 ms Showing last known location."
                locationStatus.value = (e.message ?: "Location unavailable") + if (location.value == null) "" else " Showing last known location."
            }
        }
    }

    /**
     * If no location exists, the status keeps its previous text, because the cancelled job
     * rethrows and sets no failure status.
     */
    fun pauseLocationRefresh() {
        autoLocationJob?.cancel()
        if (location.value != null) locationStatus.value = "Last known location"
    }

    /**
     * Repeats the permission check because locate calls this without checking first.
     */
    private suspend fun currentFix(): Fix {
        val application = getApplication<Application>()
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            error("Precise location permission is required.")
        }
        // Cancelled in finally so the provider request stops on timeout, outer cancellation or
        // error.
        val cancellation = CancellationTokenSource()
        // After finally, the platform Location is mapped to Fix: bearing only if hasBearing, and
        // elapsedRealtimeNanos becomes millis, for example 5_250_000_000 ns gives 5250.
        return try {
            // The request duration of 18 s is under this 20 s cap, so the provider normally gives
            // up first and yields null, which becomes the GPS-unavailable error.
            withTimeout(20_000) {
                val client = LocationServices.getFusedLocationProviderClient(application)
                // A max update age of 0 refuses cached locations, forcing a fresh fix.
                val request = CurrentLocationRequest.Builder().setPriority(Priority.PRIORITY_HIGH_ACCURACY).setMaxUpdateAgeMillis(0).setDurationMillis(18_000).build()
                client.getCurrentLocation(request, cancellation.token).await()
            } ?: error("GPS unavailable. Enable location and try again outdoors.")
        } finally { cancellation.cancel() }.let { value -> Fix(value.latitude, value.longitude, if (value.hasBearing()) value.bearing.toDouble() else null, value.speed.toDouble(), value.accuracy.toDouble(), value.elapsedRealtimeNanos / 1_000_000) }
    }

    fun locate(download: Boolean = false) {
        if (busy.value) return
        viewModelScope.launch {
            busy.value = true
            try {
                // Stops the automatic request so two fixes are not fetched at once and its status
                // writes do not interleave.
                autoLocationJob?.cancel()
                val value = currentFix()
                rememberLocation(value)
                if (download) {
                    // Checked after the fix is saved, so in drive mode the location still updates
                    // even though the download is refused.
                    check(!graph.drive.active.value) { "Stop Drive Mode before downloading." }
                    val count = graph.repository.refresh(value.latitude, value.longitude)
                    message.value = "$count documented cameras received. Coverage is incomplete; saved data works offline."
                } else message.value = "Location updated. It is not saved as a track."
            } catch (e: Exception) {
                // Real cancellation is rethrown; a timeout is reported like any other failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                message.value = e.message ?: "Location or data unavailable. Saved cameras are unchanged."
            } finally {
                // Runs on success, failure and cancellation, so the busy flag cannot stay set.
                busy.value = false
            }
        }
    }

    fun importPackage(uri: Uri) {
        if (busy.value) return
        viewModelScope.launch {
            busy.value = true
            try {
                check(!graph.drive.active.value) { "Stop Drive Mode before importing." }
                val imported = withContext(Dispatchers.IO) {
                    // Reads one byte past the limit so oversized files can be detected.
                    val text = getApplication<Application>().contentResolver.openInputStream(uri)?.use { it.readLimited(20_000_001).let {
                        // With the 20_000_001-byte read, a file of exactly 20,000,000 bytes passes
                        // and one byte more is rejected.
                        require(it.size <= 20_000_000) { "File too large. Maximum 20 MB." }
                        String(it, Charsets.UTF_8)
                    } } ?: error("Cannot open file")
                    CameraJson.decode(text, false)
                }
                // The saved count, not the decoded list size, is shown to the user.
                val saved = graph.repository.save(imported)
                message.value = "$saved camera records imported."
            } catch (e: Exception) {
                message.value = "Import failed: ${e.message}"
            } finally {
                busy.value = false
            }
        }
    }

    fun loadStarterRegion() {
        // Unlike import, drive mode makes this return silently with no message.
        if (busy.value || graph.drive.active.value) return
        viewModelScope.launch {
            busy.value = true
            try {
                val imported = withContext(Dispatchers.IO) {
                    // The whole asset is read into memory with no size limit.
                    val text = getApplication<Application>().assets.open("south-carolina-region.json").bufferedReader().use { it.readText() }
                    CameraJson.decode(text)
                }
                val saved = graph.repository.save(imported)
                message.value = "$saved documented SC-region cameras loaded offline. Snapshot: September 11, 2026. Border areas included; coverage is incomplete."
            } catch (e: Exception) {
                message.value = "Could not load the starter region: ${e.message}"
            } finally {
                busy.value = false
            }
        }
    }

    /**
     * Coordinates arrive as raw text; a non-numeric value throws NumberFormatException, whose
     * message becomes the user message. done runs only after the DAO write succeeds, and no busy
     * check applies.
     */
    fun saveReport(cameraId: String?, type: String, description: String, lat: String, lon: String, done: () -> Unit) {
        viewModelScope.launch {
            try {
                check(!graph.drive.active.value) { "Stop driving before reporting." }
                val latitude = lat.toDouble(); val longitude = lon.toDouble()
                require(latitude.isFinite() && latitude in -90.0..90.0 && longitude.isFinite() && longitude in -180.0..180.0) { "Enter valid coordinates" }
                // Length is measured after trimming, so "  abcd " counts 4 characters and is
                // rejected; the stored description is trimmed too.
                require(description.trim().length in 5..2000) { "Description must be 5–2000 characters" }
                // Each report gets a random UUID and an ISO-8601 UTC timestamp from
                // Instant.toString.
                graph.repository.dao.report(UserReport(UUID.randomUUID().toString(), cameraId, type, description.trim(), latitude, longitude, Instant.now().toString()))
                message.value = "Report saved on this phone for review. It has not been published or sent."; done()
            } catch (e: Exception) {
                message.value = e.message ?: "Report could not be saved"
            }
        }
    }
    fun exportReports(uri: Uri) {
        viewModelScope.launch {
            try {
                // Snapshots the list before switching threads, so the exported count matches what
                // was written.
                val items = reports.value
                withContext(Dispatchers.IO) {
                    val array = JSONArray()
                    // A null cameraId is written as JSONObject.NULL because putting null would
                    // drop the key instead of keeping it.
                    items.forEach { array.put(JSONObject().put("id", it.id).put("cameraId", it.cameraId ?: JSONObject.NULL).put("reportType", it.reportType).put("description", it.description).put("latitude", it.latitude).put("longitude", it.longitude).put("createdAt", it.createdAt).put("status", it.status)) }
                    getApplication<Application>().contentResolver.openOutputStream(uri)?.bufferedWriter(Charsets.UTF_8)?.use {
                        // Output is a wrapper object with schemaVersion 1 and the reports array,
                        // pretty-printed with 2-space indents.
                        it.write(JSONObject().put("schemaVersion", 1).put("reports", array).toString(2))
                    } ?: error("Cannot write file")
                }
                message.value = "${items.size} reports exported. Nothing was sent automatically."
            } catch (e: Exception) {
                message.value = "Export failed: ${e.message}"
            }
        }
    }
    /**
     * Clears the DAO data and every stored preference key, then resets in-memory location and
     * status; it has no busy or drive-mode guard.
     */
    fun clearData() { viewModelScope.launch {
        graph.repository.dao.clear(); locationDisk.edit().clear().apply(); location.value = null; locationStatus.value = "Saved location cleared"; message.value = "Saved cameras and reports deleted."
    } }
}
