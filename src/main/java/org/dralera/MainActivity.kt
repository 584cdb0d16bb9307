package org.dralera

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import org.dralera.domain.usecase.AndroidGeoCalculator
import org.dralera.presentation.AppViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent, so App is drawn behind the system bars from the start.
        enableEdgeToEdge()
        setContent { App() }
    }
}

/**
 * An extension of the activity, so setContent's lambda captures it and the Compose compiler keeps
 * that lambda out of ComposableSingletons, whose MainActivity.kt class the first commit holds.
 */
@Composable
internal fun ComponentActivity.App() {
    val vm: AppViewModel = viewModel(this)
    val settings by vm.graph.settings.flow.collectAsState()
    MaterialTheme(
        colorScheme = if (settings.dark) darkColorScheme() else lightColorScheme(),
        content = `ComposableSingletons$MainActivityKt`.`lambda$-708626901`
    )
}

/** Distance as the user's units say: metres, or feet when metric is off. */
internal fun distanceText(metres: Double, metric: Boolean): String =
    if (metric) "${Math.round(metres)} m" else "${Math.round(metres / 0.3048)} ft"

@Composable
internal fun DraleRaUi() {
    val vm: AppViewModel = viewModel()
    val settings by vm.graph.settings.flow.collectAsState()
    val message by vm.message.collectAsState()
    val locationStatus by vm.locationStatus.collectAsState()
    val cameras by vm.cameras.collectAsState()
    val location by vm.location.collectAsState()
    val geo = remember { AndroidGeoCalculator() }
    val nearest = cameras.map { camera -> camera to location?.let { geo.distanceAndBearing(it, camera).first } }
        .sortedWith(SecondValueComparator())
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(message)
            Text(locationStatus)
            nearest.forEach { (camera, distance) ->
                Text(camera.cameraType.label + (distance?.let { " · " + distanceText(it, settings.metric) } ?: ""))
            }
        }
    }
}
