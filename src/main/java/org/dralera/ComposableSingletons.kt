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
internal object `ComposableSingletons$MainActivityKt` {
  /**
   * Root content lambda that shows the whole app UI.
   */
  internal val `lambda$-708626901`: @Composable () -> Unit = {
    DraleRaUi()
  }

  /**
   * RowScope receivers fit button content slots, while the plain lambdas fill dialog title and
   * text slots.
   */
  internal val `lambda$511477952`: @Composable RowScope.() -> Unit = {
    Text("Start with current settings")
  }

  /**
   * Each "Cancel" is a separate value, so editing one label leaves the other dialogs unchanged.
   */
  internal val `lambda$911908945`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda$1858092588`: @Composable () -> Unit = {
    Text("Set up camera warnings")
  }

  internal val `lambda$1736308920`: @Composable RowScope.() -> Unit = {
    Text("Open notification settings")
  }

  internal val `lambda$-878969097`: @Composable RowScope.() -> Unit = {
    Text("I understand")
  }

  internal val `lambda$432540003`: @Composable () -> Unit = {
    Text("Before your first drive")
  }

  /**
   * The "\n\n" puts a blank line between the safety notice and the coverage limits, so they show
   * as two paragraphs in one Text.
   */
  internal val `lambda$126905474`: @Composable () -> Unit = {
    Text(
      "DraleRa is a driver-assistance information tool. Always obey posted signs and traffic laws. Do not interact with your phone while driving." + "\n\nIt uses documented locations, cannot detect unlisted cameras, and has no access to private camera feeds."
    )
  }

  internal val `lambda$-206387061`: @Composable RowScope.() -> Unit = {
    Text("Continue")
  }

  internal val `lambda$-817656119`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda$-2068241948`: @Composable () -> Unit = {
    Text("Location for camera awareness")
  }

  /**
   * This text tells the user how location is used during Drive Mode and regional downloads. Update
   * it whenever that behaviour changes.
   */
  internal val `lambda$1921090819`: @Composable () -> Unit = {
    Text(
      "Precise location runs on this phone during Drive Mode, including with the screen off, so nearby camera alerts can continue when this app is not open. Stop camera alerts ends this location service. Starting a regional download sends a rounded area to OpenStreetMap's Overpass service. The latest position is saved only on this phone, and refreshed when you reopen the app. No continuous GPS track is saved. Android may also ask to show the driving notification."
    )
  }

  internal val `lambda$1587798284`: @Composable RowScope.() -> Unit = {
    Text("Delete data")
  }

  internal val `lambda$976529226`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda$-274056603`: @Composable () -> Unit = {
    Text("Delete saved data?")
  }

  /**
   * This warns that local reports are removed along with cameras, and points to exporting them
   * first.
   */
  internal val `lambda$-579691132`: @Composable () -> Unit = {
    Text(
      "This deletes imported/downloaded cameras and your local reports. Export reports first if you want to keep them."
    )
  }

  /**
   * Positional arguments follow Text's order of text, modifier, color. The label is white, spans
   * the full width and has 10 dp padding on every side.
   */
  internal val `lambda$1949979008`: @Composable () -> Unit = {
    Text(
      "DEMO · Fictional cameras · Not road information",
      Modifier.fillMaxWidth().padding(10.dp),
      Color.White
    )
  }

  internal val `lambda$1482527348`: @Composable RowScope.() -> Unit = {
    Text("Drive Mode is running · Open")
  }

  internal val `lambda$-173093035`: @Composable RowScope.() -> Unit = {
    Text("Driving map")
  }

  internal val `lambda$2078831294`: @Composable RowScope.() -> Unit = {
    Text("Import camera package")
  }

  internal val `lambda$1673543517`: @Composable RowScope.() -> Unit = {
    Text("Refresh location")
  }

  internal val `lambda$-1632646358`: @Composable RowScope.() -> Unit = {
    Text("Report a new camera")
  }

  internal val `lambda$616813267`: @Composable RowScope.() -> Unit = {
    Text("Home")
  }

  internal val `lambda$263054348`: @Composable RowScope.() -> Unit = {
    Text("Open source record")
  }

  internal val `lambda$-799178960`: @Composable RowScope.() -> Unit = {
    Text("Back")
  }

  internal val `lambda$-2043726062`: @Composable () -> Unit = {
    Text("Latitude")
  }

  internal val `lambda$1341877819`: @Composable () -> Unit = {
    Text("Longitude")
  }

  internal val `lambda$-1592619238`: @Composable () -> Unit = {
    Text("What did you observe?")
  }

  internal val `lambda$-1271176369`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda$-1743173778`: @Composable RowScope.() -> Unit = {
    Text("Android voice settings")
  }

  internal val `lambda$728231129`: @Composable RowScope.() -> Unit = {
    Text("Export reports")
  }

  internal val `lambda$260793175`: @Composable RowScope.() -> Unit = {
    Text("OpenStreetMap attribution and license")
  }

  internal val `lambda$1621263414`: @Composable RowScope.() -> Unit = {
    Text("Privacy policy and support")
  }

  internal val `lambda$163994114`: @Composable RowScope.() -> Unit = {
    Text("Delete saved cameras and reports")
  }
}
