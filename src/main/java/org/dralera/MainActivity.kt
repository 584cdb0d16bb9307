/*
 * Holds the whole Compose screen. MainActivity sets App, which themes
 * ComposableSingletons.appContent light or dark from the settings flow. DraleRaUi uses its own
 * remembered state to pick its body: the drive map, a camera's details, the report form or the
 * home list. Starting a drive runs a chain of dialogs: accept the first-drive notice, get precise
 * location through withLocation, then confirm the setup. Confirming starts DriveService and opens
 * the map once the drive state turns active. The home list sorts cameras by distance from the
 * latest location, and each settings control writes one field back through the settings' update
 * function.
 */
package org.dralera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import org.dralera.data.local.Preferences
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraType
import org.dralera.domain.usecase.AndroidGeoCalculator
import org.dralera.location.DriveService
import org.dralera.presentation.AppViewModel
import org.dralera.presentation.DemoDataLoader
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge lets content draw under the system bars, which is why DraleRaUi's column
        // starts with safeDrawingPadding.
        enableEdgeToEdge()
        setContent { App() }
    }
}

/** The theme around the app's screen, dark or light as the settings say. */
@Composable
internal fun App() {
    // viewModel() returns the AppViewModel of the nearest ViewModelStoreOwner, here the activity,
    // so the theme and DraleRaUi share one instance and one graph.
    val vm: AppViewModel = viewModel()
    // Collecting the flow recomposes the theme on any preference change, so flipping Dark theme
    // swaps the colour scheme at once.
    val settings by vm.graph.settings.flow.collectAsState()
    MaterialTheme(
        colorScheme = if (settings.dark) darkColorScheme() else lightColorScheme(),
        content = ComposableSingletons.appContent
    )
}

/** Opens a web address in the browser. */
private fun openUrl(context: Context, url: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** Distance as the user's units say: metres, or feet when metric is off. */
internal fun distanceText(metres: Double, metric: Boolean): String =
    if (metric) "${Math.round(metres)} m" else "${Math.round(metres / 0.3048)} ft"

/**
 * At most one dialog shows at a time; DraleRaUi's dialog state holds which one, or null for none.
 */
private enum class Dialog { FIRST_DRIVE, LOCATION, DRIVE_SETUP, DELETE }

/** A dialog with a confirming and a dismissing button. */
@Composable
private fun Ask(
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    confirm: @Composable RowScope.() -> Unit,
    dismiss: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) = AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = { TextButton(onClick = onConfirm, content = confirm) },
    dismissButton = { TextButton(onClick = onDismiss, content = dismiss) },
    title = title,
    text = text
)

/**
 * The main screen: one scrolling column whose body is chosen in this order: the drive map, then a
 * camera's detail, then the report form, else the home list. Any dialog draws over it.
 */
@Composable
internal fun DraleRaUi() {
    val vm: AppViewModel = viewModel()
    val context = LocalContext.current
    val ui = ComposableSingletons
    // These four values live in remember, so they survive recomposition but reset when the
    // activity is recreated.
    var dialog by remember { mutableStateOf<Dialog?>(null) }
    var detail by remember { mutableStateOf<Camera?>(null) }
    var reporting by remember { mutableStateOf(false) }
    var mapOpen by remember { mutableStateOf(false) }
    // Tied to this composition, so the drive-start wait launched in it is cancelled if DraleRaUi
    // leaves.
    val scope = rememberCoroutineScope()
    // What goes on once Android grants precise location.
    var afterPermission by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Runs the pending action only if fine location was granted. It is cleared either way, so a
    // later grant cannot replay it.
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted[Manifest.permission.ACCESS_FINE_LOCATION] == true) afterPermission?.invoke()
        afterPermission = null
    }
    // Runs then at once if precise location is already granted. Otherwise it parks then in
    // afterPermission and shows the LOCATION dialog, whose confirm button launches the permission
    // request.
    fun withLocation(then: () -> Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) then()
        else { afterPermission = then; dialog = Dialog.LOCATION }
    }
    // Refreshes the location on each resume and pauses refreshing on pause or disposal. It is
    // keyed on vm, so a new view model restarts it.
    LifecycleResumeEffect(vm) {
        vm.refreshLocationOnOpen()
        onPauseOrDispose { vm.pauseLocationRefresh() }
    }
    val settings by vm.graph.settings.flow.collectAsState()
    val driving by vm.graph.drive.active.collectAsState()
    val message by vm.message.collectAsState()
    val busy by vm.busy.collectAsState()
    val locationStatus by vm.locationStatus.collectAsState()
    val cameras by vm.cameras.collectAsState()
    val location by vm.location.collectAsState()
    // Created once per composition and reused by every nearest calculation.
    val geo = remember { AndroidGeoCalculator() }
    // Measured again only when the cameras or the location change, not on every recomposition.
    val nearest = remember(cameras, location) {
        // Pairs each camera with the first value of distanceAndBearing, or null when no location
        // is known, then sorts with nulls last; distances 120, null and 40 come out as 40, 120,
        // null.
        cameras.map { camera -> camera to location?.let { geo.distanceAndBearing(it, camera).first } }.sortedWith(SecondValueComparator())
    }
    // The first drive needs the notice accepted, then precise location, then the warnings set up.
    fun startDrive() {
        // Once accepted is true in settings, only the location check stands before the setup
        // dialog.
        if (!settings.accepted) dialog = Dialog.FIRST_DRIVE else withLocation { dialog = Dialog.DRIVE_SETUP }
    }
    // One branch renders per recomposition, and setting dialog to null removes the current dialog.
    when (dialog) {
        // This dialog has no dismiss button. Dismissing it leaves accepted false, so the next
        // startDrive shows the notice again.
        Dialog.FIRST_DRIVE -> AlertDialog(
            onDismissRequest = { dialog = null },
            confirmButton = {
                TextButton(onClick = {
                    vm.graph.settings.update { it.copy(accepted = true) }
                    dialog = null
                    withLocation { dialog = Dialog.DRIVE_SETUP }
                }, content = ui.firstDriveAccept)
            },
            title = ui.firstDriveTitle,
            text = ui.firstDriveText
        )
        // Before the drive starts, shows whether notifications and voice alerts are on, with a
        // shortcut to this app's notification settings.
        Dialog.DRIVE_SETUP -> Ask(ui.driveSetupTitle, {
            Column {
                val notifications = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "on" else "off"
                Text("Notifications are $notifications and voice alerts are ${if (settings.voice) "on" else "off"}.")
                TextButton(onClick = {
                    context.startActivity(Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName))
                }, content = ui.openNotificationSettings)
            }
        }, ui.startWithCurrentSettings, ui.driveSetupCancel, onDismiss = { dialog = null }) {
            dialog = null
            // The map opens only after DriveStartCheck sees the drive state turn active. If scope
            // is cancelled first, mapOpen is never set and the map stays closed.
            DriveService.start(context)
            scope.launch { mapOpen = DriveStartCheck(vm).run() }
        }
        // Dismissing also drops the parked action, so nothing runs from this request.
        Dialog.LOCATION -> Ask(ui.locationTitle, ui.locationText, ui.locationContinue, ui.locationCancel,
            onDismiss = { dialog = null; afterPermission = null }
        ) {
            // The dialog closes before the system prompt appears; the launcher's callback then
            // runs or drops afterPermission.
            dialog = null
            // The driving notification needs its own permission from API 33.
            permissions.launch(listOfNotNull(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS.takeIf { Build.VERSION.SDK_INT >= 33 }).toTypedArray())
        }
        // Confirming clears saved data through the view model; cancelling only closes the dialog.
        Dialog.DELETE -> Ask(ui.deleteTitle, ui.deleteText, ui.deleteData, ui.deleteCancel,
            onDismiss = { dialog = null }
        ) {
            dialog = null
            vm.clearData()
        }
        null -> {}
    }
    // A null uri means the picker was left without a choice, and is ignored.
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importPackage) }
    // Suggests the name dralera-reports.json for a new JSON document and hands the chosen uri to
    // exportReports.
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri -> uri?.let(vm::exportReports) }
    // In mock builds, the demo data loader runs once per view model; LaunchedEffect restarts it
    // only if vm changes.
    if (BuildConfig.USE_MOCK_DATA) LaunchedEffect(vm) { DemoDataLoader(vm)() }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // In mock builds, a purple banner heads the column.
            if (BuildConfig.USE_MOCK_DATA) Surface(color = Color(0xFF6A1B9A), contentColor = Color.White, content = ui.demoBanner)
            // Copied to a local val so the null check can smart-cast; a delegated var such as
            // detail cannot be smart-cast.
            val shown = detail
            when {
                // The map needs both mapOpen and an active drive. It drops back to the home list
                // when the drive stops, and mapOpen stays true, so the map returns if driving
                // becomes active again.
                mapOpen && driving -> DriveMap(vm, settings) { mapOpen = false }
                shown != null -> CameraDetail(shown) { detail = null }
                reporting -> ReportForm(vm, message) { reporting = false }
                else -> {
                    // While driving, this button reopens the map instead of starting another
                    // drive.
                    if (driving) Button(onClick = { mapOpen = true }, content = ui.driveModeRunning)
                    else Button(onClick = ::startDrive, content = ui.drivingMap)
                    Button(onClick = { importer.launch(arrayOf("application/json")) }, content = ui.importCameraPackage)
                    // Both location buttons go through withLocation: without permission, the
                    // LOCATION dialog shows and locate runs after the grant.
                    Button(onClick = { withLocation { vm.locate() } }, content = ui.refreshLocation)
                    Button(onClick = { reporting = true }, content = ui.reportNewCamera)
                    // Both work buttons are disabled and read "Working…" while busy is true.
                    Button(onClick = { withLocation { vm.locate(download = true) } }, enabled = !busy) {
                        Text(if (busy) "Working…" else "Download cameras near me")
                    }
                    Button(onClick = vm::loadStarterRegion, enabled = !busy) { Text(if (busy) "Working…" else "Load starter region (offline)") }
                    Text(message)
                    Text(locationStatus)
                    // Each row shows the type label plus, when a location exists, the distance in
                    // the user's units; tapping a row opens CameraDetail for that camera.
                    nearest.forEach { (camera, distance) ->
                        Text(camera.cameraType.label + (distance?.let { " · " + distanceText(it, settings.metric) } ?: ""),
                            Modifier.fillMaxWidth().clickable { detail = camera }.padding(vertical = 8.dp))
                    }
                    SettingsAndLinks(vm, settings)
                    Button(onClick = { exporter.launch("dralera-reports.json") }, content = ui.exportReports)
                    // Deleting goes through the DELETE dialog rather than clearing at once.
                    Button(onClick = { dialog = Dialog.DELETE }, content = ui.deleteSavedData)
                }
            }
        }
    }
}

/** Drive Mode's map of the nearby cameras around the latest fix, and the nearest of them. */
@Composable
private fun DriveMap(vm: AppViewModel, settings: Preferences, onHome: () -> Unit) {
    val ui = ComposableSingletons
    // active feeds KeepScreenOnEffect, so the screen may sleep again once the drive stops.
    val active by vm.graph.drive.active.collectAsState()
    val fix by vm.graph.drive.fix.collectAsState()
    val candidates by vm.graph.drive.candidates.collectAsState()
    KeepScreenOnEffect(active)
    // factory runs once: it sets osmdroid's user agent to the package name, then builds a
    // multi-touch map at zoom 15. update runs again whenever state it reads changes. Each run
    // re-centres on the fix, falling back to the last known location, and rebuilds every marker
    // from an empty overlay list.
    AndroidView(
        factory = { context ->
            Configuration.getInstance().userAgentValue = context.packageName
            MapView(context).apply { setMultiTouchControls(true); controller.setZoom(15.0) }
        },
        modifier = Modifier.fillMaxWidth().height(320.dp).clipToBounds(),
        update = { map ->
            // Online tiles only when the setting allows them; otherwise the cached ones.
            map.setUseDataConnection(settings.onlineMap)
            (fix ?: vm.location.value)?.let { map.controller.setCenter(GeoPoint(it.latitude, it.longitude)) }
            map.overlays.clear()
            candidates.take(NEARBY_ON_MAP).forEach { candidate ->
                map.overlays += Marker(map).apply {
                    // Anchoring at the centre places the icon's middle on the camera's
                    // coordinates.
                    position = GeoPoint(candidate.camera.latitude, candidate.camera.longitude)
                    icon = ContextCompat.getDrawable(map.context, R.drawable.ic_camera)
                    title = candidate.camera.cameraType.label
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                }
            }
            map.invalidate()
        }
    )
    // Candidates keep the drive state's order. With 40 candidates, 30 get map markers and the
    // first 5 get text lines: type, distance and the relation name in lower case.
    candidates.take(5).forEach {
        Text("${it.camera.cameraType.label} · ${distanceText(it.distance, settings.metric)} · ${it.relation.name.lowercase()}")
    }
    Button(onClick = onHome, content = ui.home)
}

/**
 * Caps map markers at 30 candidates; fewer candidates give fewer markers.
 */
private const val NEARBY_ON_MAP = 30

/** One camera's documented fields, its source record and a way back. */
@Composable
private fun CameraDetail(camera: Camera, onBack: () -> Unit) {
    val context = LocalContext.current
    val ui = ComposableSingletons
    // parseColor throws IllegalArgumentException on a string it cannot parse, so cameraType.color
    // must be a valid colour string.
    Text(camera.cameraType.label, color = Color(android.graphics.Color.parseColor(camera.cameraType.color)), style = MaterialTheme.typography.titleLarge)
    // Each null field prints as Unknown. Direction is rounded to whole degrees and followed by the
    // lower-cased reference in brackets, so 87.6 shows as 88°.
    listOf(
        "Vendor" to camera.vendor,
        "Direction" to camera.direction?.let { "${Math.round(it)}° (${camera.directionReference.lowercase()})" },
        "Road" to camera.roadName,
        "City" to camera.city,
        "State" to camera.state,
        "ZIP" to camera.zip,
        "Confidence" to camera.confidence,
        "Last verified" to camera.lastVerified,
        "Source" to camera.source,
        "License" to camera.license,
    ).forEach { (label, value) -> Text("$label: ${value ?: "Unknown"}") }
    Button(onClick = { openUrl(context, camera.sourceUrl) }, content = ui.openSourceRecord)
    Button(onClick = onBack, content = ui.back)
}

/** A new camera observed by the user, prefilled with the current location; saveReport checks it. */
@Composable
private fun ReportForm(vm: AppViewModel, message: String, onClose: () -> Unit) {
    val ui = ComposableSingletons
    // remember keeps only the first values, so location updates after the form opens never
    // overwrite what the user typed; with no location, both fields start empty.
    val start = vm.location.value
    var latitude by remember { mutableStateOf(start?.latitude?.toString().orEmpty()) }
    var longitude by remember { mutableStateOf(start?.longitude?.toString().orEmpty()) }
    var description by remember { mutableStateOf("") }
    // The fields stay plain strings; saveReport receives them unparsed along with onClose.
    OutlinedTextField(latitude, { latitude = it }, label = ui.latitudeLabel)
    OutlinedTextField(longitude, { longitude = it }, label = ui.longitudeLabel)
    OutlinedTextField(description, { description = it }, label = ui.observationLabel, minLines = 3)
    // The home button's label submits the form too: "Report a new camera".
    Button(onClick = { vm.saveReport(null, "NEW_CAMERA", description, latitude, longitude, onClose) }, content = ui.reportNewCamera)
    Button(onClick = onClose, content = ui.reportCancel)
    // The same message text the home screen shows.
    Text(message)
}

/** A labelled switch, the whole row toggling it. */
@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        // The Switch has no click handler, so the row's toggleable is its only input and a tap
        // anywhere on the row flips it.
        Switch(checked, onCheckedChange = null)
    }

/** One control for each preference, then the attribution, the saved sources and the links. */
@Composable
private fun SettingsAndLinks(vm: AppViewModel, settings: Preferences) {
    val context = LocalContext.current
    val ui = ComposableSingletons
    val sources by vm.sources.collectAsState()
    // Every control passes update a copy of the current preferences with one field changed,
    // leaving the rest as they were.
    val update = vm.graph.settings::update
    Text("Settings", style = MaterialTheme.typography.titleMedium)
    // With radius 300 and metric off, this reads 984 ft, since 300 / 0.3048 = 984.25 rounds to
    // 984.
    Text("Warning radius: " + distanceText(settings.radius.toDouble(), settings.metric))
    // The range runs from 50 to 1000, and onValueChange fires on each drag step, so the setting is
    // written many times during one drag.
    Slider(settings.radius, { value -> update { it.copy(radius = value) } }, valueRange = 50f..1000f)
    Toggle("Voice alerts", settings.voice) { value -> update { it.copy(voice = value) } }
    // volume uses the slider's default 0 to 1 range, so 0.456 shows as 46%.
    Text("Voice volume: ${Math.round(settings.volume * 100)}%")
    Slider(settings.volume, { value -> update { it.copy(volume = value) } })
    Toggle("Vibration", settings.vibration) { value -> update { it.copy(vibration = value) } }
    Toggle("Nearby warnings (not only cameras ahead)", settings.nearbyWarnings) { value -> update { it.copy(nearbyWarnings = value) } }
    Toggle("Dark theme", settings.dark) { value -> update { it.copy(dark = value) } }
    Toggle("Metric units", settings.metric) { value -> update { it.copy(metric = value) } }
    Toggle("Online map tiles", settings.onlineMap) { value -> update { it.copy(onlineMap = value) } }
    // One checkbox row per CameraType: turning a row on adds the type to settings.types, and
    // turning it off removes it.
    CameraType.entries.forEach { type ->
        Row(Modifier.fillMaxWidth().toggleable(type in settings.types) { on -> update { it.copy(types = if (on) it.types + type else it.types - type) } },
            verticalAlignment = Alignment.CenterVertically) {
            Checkbox(type in settings.types, onCheckedChange = null)
            Text(type.label)
        }
    }
    // Opens the system text-to-speech settings through its intent action string.
    Button(onClick = { context.startActivity(Intent("com.android.settings.TTS_SETTINGS")) }, content = ui.androidVoiceSettings)
    Button(onClick = { openUrl(context, "https://www.openstreetmap.org/copyright") }, content = ui.osmAttribution)
    // Each saved source shows its name, license and last sync, or never when lastSync is null.
    sources.forEach { Text("${it.name} · ${it.license} · last sync ${it.lastSync ?: "never"}") }
    // The privacy address comes from the string resource, not from code.
    Button(onClick = { openUrl(context, context.getString(R.string.privacy_url)) }, content = ui.privacyPolicy)
}
