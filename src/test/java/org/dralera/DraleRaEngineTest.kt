package org.dralera

import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraType
import org.dralera.domain.model.Fix
import org.dralera.domain.model.Relation
import org.dralera.domain.usecase.DraleRaEngine
import org.dralera.domain.usecase.GeoCalculator
import org.dralera.domain.usecase.angleDifference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class DraleRaEngineTest {
    /** Distance to the camera and the bearing towards it, as the fixed GeoCalculator answers. */
    private var measured = 100.0 to 0.0
    private val engine = DraleRaEngine(object : GeoCalculator {
        override fun distanceAndBearing(fix: Fix, camera: Camera) = measured
    })
    private val travel = camera("c1", 0.0, 0.0).copy(directionReference = "TRAVEL", direction = 30.0)
    private val types = CameraType.entries.toSet()

    private fun fix(at: Long = 0, accuracy: Double = 5.0, speed: Double = 10.0, bearing: Double? = 0.0, bearingAccuracy: Double? = 10.0) =
        Fix(0.0, 0.0, bearing, speed, accuracy, at, bearingAccuracy)

    private fun relation(fix: Fix, camera: Camera = travel) = engine.classify(fix, camera, 0).relation

    @Test fun relationTrustsOnlyFreshAccurateMovingFixesWithAReliableBearing() {
        assertEquals(Relation.AHEAD, relation(fix()))
        for (untrusted in listOf(fix(at = -15_001), fix(accuracy = 41.0), fix(speed = 1.9), fix(bearing = null), fix(bearingAccuracy = null), fix(bearingAccuracy = 26.0)))
            assertEquals(Relation.NEARBY, relation(untrusted))
        assertEquals(Relation.NEARBY, relation(fix(), travel.copy(direction = 80.0)))
        assertEquals(Relation.NEARBY, relation(fix(), travel.copy(directionReference = "FACING")))
        measured = 100.0 to 36.0
        assertEquals(Relation.NEARBY, relation(fix()))
        measured = 100.0 to 259.0
        assertEquals(Relation.BEHIND, relation(fix()))
    }

    @Test fun alertsInsideTheRadiusAndAgainOnlyAfterLeavingIt() {
        fun alert(distance: Double, at: Long, accuracy: Double = 5.0): Camera? {
            measured = distance to 0.0
            return engine.evaluate(fix(at, accuracy), listOf(travel), 150.0, types, at, true).second?.camera
        }
        assertNull(alert(151.0, 0))
        assertNull(alert(100.0, 500, accuracy = 50.0))
        assertNotNull(alert(150.0, 1_000))
        assertNull(alert(100.0, 2_000))
        assertNull(alert(160.0, 3_000))
        assertNull(alert(100.0, 4_000))
        assertNull(alert(226.0, 5_000))
        assertNull(alert(100.0, 60_999))
        assertNotNull(alert(100.0, 61_000))
        assertNull(alert(160.0, 62_000))
        assertNull(alert(100.0, 360_999))
        assertNotNull(alert(100.0, 361_000))
    }

    @Test fun onlyActiveCamerasOfChosenTypesCountAndWithoutNearbyWarningsOnlyThoseAhead() {
        val candidates = engine.evaluate(fix(), listOf(travel.copy(active = false), travel.copy(id = "c2")), 150.0, types - CameraType.SPEED_CAMERA, 0, true).first
        assertEquals(emptyList<Any>(), candidates)
        assertNull(engine.evaluate(fix(), listOf(travel.copy(directionReference = "FACING")), 150.0, types, 0, false).second)
        assertEquals(travel, engine.evaluate(fix(), listOf(travel), 150.0, types, 0, false).second?.camera)
    }

    @Test fun angleDifferenceCrossesNorth() {
        assertEquals(20.0, angleDifference(10.0, 350.0), 1e-9)
        assertEquals(180.0, angleDifference(90.0, 270.0), 1e-9)
    }
}
