/*
 * Holds the app's fixed labels, dialog titles, texts and root content as composable lambdas stored
 * in object properties. Each lambda instance is created once, when the object is first accessed,
 * and the same instance is handed out on every recomposition. Lambdas with a RowScope receiver
 * match the content slot of Material3 buttons. The plain ones match slots without a receiver, such
 * as dialog titles or text field labels. None reads state or takes arguments, so each always emits
 * the same text.
 */
package org.dralera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the MainActivity screens.
internal object ComposableSingletons {
  /**
   * Only calls DraleRaUi with no arguments. It has no RowScope receiver, so it fits a top-level
   * content slot rather than a button.
   */
  internal val appContent: @Composable () -> Unit = {
    DraleRaUi()
  }

  internal val startWithCurrentSettings: @Composable RowScope.() -> Unit = {
    Text("Start with current settings")
  }

  /**
   * This is one of four separate Cancel lambdas, alongside locationCancel, deleteCancel and
   * reportCancel. They emit identical text but are distinct instances, so editing this label
   * leaves the others unchanged.
   */
  internal val driveSetupCancel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val driveSetupTitle: @Composable () -> Unit = {
    Text("Set up camera warnings")
  }

  internal val openNotificationSettings: @Composable RowScope.() -> Unit = {
    Text("Open notification settings")
  }

  internal val firstDriveAccept: @Composable RowScope.() -> Unit = {
    Text("I understand")
  }

  internal val firstDriveTitle: @Composable () -> Unit = {
    Text("Before your first drive")
  }

  /**
   * Two string literals are joined with a blank line, so a single Text shows them as two
   * paragraphs.
   */
  internal val firstDriveText: @Composable () -> Unit = {
    Text(
      "DraleRa is a driver-assistance information tool. Always obey posted signs and traffic laws. Do not interact with your phone while driving." + "\n\nIt uses documented locations, cannot detect unlisted cameras, and has no access to private camera feeds."
    )
  }

  internal val locationContinue: @Composable RowScope.() -> Unit = {
    Text("Continue")
  }

  internal val locationCancel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val locationTitle: @Composable () -> Unit = {
    Text("Location for camera awareness")
  }

  /**
   * This literal describes how location is handled at runtime. If that behavior changes, the text
   * does not follow, so it must be edited by hand.
   */
  internal val locationText: @Composable () -> Unit = {
    Text(
      "Precise location runs on this phone during Drive Mode, including with the screen off, so nearby camera alerts can continue when this app is not open. Stop camera alerts ends this location service. Starting a regional download sends a rounded area to OpenStreetMap's Overpass service. The latest position is saved only on this phone, and refreshed when you reopen the app. No continuous GPS track is saved. Android may also ask to show the driving notification."
    )
  }

  internal val deleteData: @Composable RowScope.() -> Unit = {
    Text("Delete data")
  }

  internal val deleteCancel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val deleteTitle: @Composable () -> Unit = {
    Text("Delete saved data?")
  }

  internal val deleteText: @Composable () -> Unit = {
    Text(
      "This deletes imported/downloaded cameras and your local reports. Export reports first if you want to keep them."
    )
  }

  /**
   * The positional arguments are text, modifier and color. fillMaxWidth comes before padding, so
   * the Text spans the full available width and its glyphs sit 10 dp in from each edge. The white
   * color is fixed here, so whatever is drawn behind it must contrast with white.
   */
  internal val demoBanner: @Composable () -> Unit = {
    Text(
      "DEMO · Fictional cameras · Not road information",
      Modifier.fillMaxWidth().padding(10.dp),
      Color.White
    )
  }

  internal val driveModeRunning: @Composable RowScope.() -> Unit = {
    Text("Drive Mode is running · Open")
  }

  internal val drivingMap: @Composable RowScope.() -> Unit = {
    Text("Driving map")
  }

  internal val importCameraPackage: @Composable RowScope.() -> Unit = {
    Text("Import camera package")
  }

  internal val refreshLocation: @Composable RowScope.() -> Unit = {
    Text("Refresh location")
  }

  internal val reportNewCamera: @Composable RowScope.() -> Unit = {
    Text("Report a new camera")
  }

  internal val home: @Composable RowScope.() -> Unit = {
    Text("Home")
  }

  internal val openSourceRecord: @Composable RowScope.() -> Unit = {
    Text("Open source record")
  }

  internal val back: @Composable RowScope.() -> Unit = {
    Text("Back")
  }

  internal val latitudeLabel: @Composable () -> Unit = {
    Text("Latitude")
  }

  internal val longitudeLabel: @Composable () -> Unit = {
    Text("Longitude")
  }

  internal val observationLabel: @Composable () -> Unit = {
    Text("What did you observe?")
  }

  internal val reportCancel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val androidVoiceSettings: @Composable RowScope.() -> Unit = {
    Text("Android voice settings")
  }

  internal val exportReports: @Composable RowScope.() -> Unit = {
    Text("Export reports")
  }

  internal val osmAttribution: @Composable RowScope.() -> Unit = {
    Text("OpenStreetMap attribution and license")
  }

  internal val privacyPolicy: @Composable RowScope.() -> Unit = {
    Text("Privacy policy and support")
  }

  /**
   * This is a separate lambda from deleteData, which shows the shorter "Delete data". Wording
   * changes must be made in each one.
   */
  internal val deleteSavedData: @Composable RowScope.() -> Unit = {
    Text("Delete saved cameras and reports")
  }
}
