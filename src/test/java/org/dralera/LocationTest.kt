package org.dralera

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LocationTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun refreshLocationUpdatesItAndANewStartRestoresIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gpsFix(34.5, -80.5)
        val first = compose.start()
        compose.onNodeWithText("Refresh location").performClick()
        compose.waitForText("Location updated. It is not saved as a track.")
        compose.onNodeWithText("Location updated just now").assertExists()
        first.close()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = viewModel(compose.start()).location.value!!
        assertEquals(34.5 to -80.5, location.latitude to location.longitude)
    }

    @Test fun withoutPermissionTheDialogAsksOnlyOnContinue() {
        val scenario = compose.start()
        compose.onNodeWithText("Refresh location").performClick()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Location for camera awareness").assertDoesNotExist()
        scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
        compose.onNodeWithText("Refresh location").performClick()
        compose.onNodeWithText("Continue").performClick()
        scenario.onActivity { assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(it).lastRequestedPermission.requestedPermissions) }
    }

    @Test fun aStoredLocationOutOfRangeOrUnreadableIsIgnored() {
        for ((latitude, longitude) in listOf("91.0" to "0.0", "north" to "0.0")) {
            storeLocation(latitude, longitude)
            val scenario = compose.start()
            assertNull(viewModel(scenario).location.value)
            scenario.close()
        }
    }
}

fun gpsFix(latitude: Double, longitude: Double, speed: Float = 0f, bearing: Float? = null) =
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude; it.longitude = longitude; it.accuracy = 5f; it.speed = speed
        if (bearing != null) { it.bearing = bearing; it.bearingAccuracyDegrees = 5f }
        it.time = System.currentTimeMillis(); it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
