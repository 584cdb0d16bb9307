package org.dralera

import android.Manifest
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.dralera.data.local.Settings
import org.dralera.location.DriveService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
class DriveTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun theFirstDriveNoticeIsAcceptedOnceAndTheStartGoesOn() {
        compose.start()
        compose.onNodeWithText("Driving map").performClick()
        compose.onNodeWithText("I understand").performClick()
        assertTrue(Settings(app).flow.value.accepted)
        compose.onNodeWithText("Location for camera awareness").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Driving map").performClick()
        compose.onNodeWithText("Before your first drive").assertDoesNotExist()
    }

    @Test fun driveModeWarnsNearASavedCameraAndStopsFromItsNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.graph.settings.update { it.copy(accepted = true) }
        save(camera("c1", 34.001, -81.0))
        compose.start()
        compose.onNodeWithText("Driving map").performClick()
        compose.onNodeWithText("Start with current settings").performClick()
        // Robolectric records a started service but doesn't run it: this runs the one the app started.
        val service = Robolectric.buildService(DriveService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        compose.waitForText("Home")
        gpsFix(34.0, -81.0)
        compose.waitForText("Speed camera · 364 ft · nearby")
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("Speed camera nearby, 364 ft" to 0.8f, speech.lastSpokenText to ShadowTextToSpeech.getLastParams()?.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(R.drawable.ic_camera to "Stop camera alerts", notification.smallIcon.resId to notification.actions.single().title)
        service.onStartCommand(shadowOf(notification.actions.single().actionIntent).savedIntent, 0, 2)
        assertFalse(app.graph.drive.active.value)
        assertTrue(shadowOf(service).isStoppedBySelf)
        compose.waitForText("Driving map")
    }
}
