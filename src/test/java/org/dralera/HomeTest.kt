package org.dralera

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.dralera.domain.model.CameraType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun homeListsSavedCamerasNearestFirst() {
        storeLocation("34.0", "-81.0")
        save(camera("far", 34.1, -81.0, CameraType.RED_LIGHT_CAMERA), camera("near", 34.001, -81.0))
        compose.start()
        compose.waitForText("Red-light camera", substring = true)
        val rows = compose.onAllNodesWithText("camera · ", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
        assertEquals(listOf("Speed camera · 364 ft", "Red-light camera · 36392 ft"), rows)
        compose.onNodeWithText("Allow precise location once to refresh automatically when you open the app.").assertExists()
    }
}
