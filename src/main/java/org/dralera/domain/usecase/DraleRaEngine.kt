/*
 * Decides which speed camera, if any, should alert for a position fix. evaluate keeps active
 * cameras of the selected types, runs classify on each and sorts them by distance. It then updates
 * per-camera exit flags and returns all candidates plus the nearest camera inside the radius that
 * is eligible to alert. Alert times and exit flags persist across evaluate calls until newSession
 * clears them.
 */
package org.dralera.domain.usecase

import kotlin.math.abs
import kotlin.math.max
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraType
import org.dralera.domain.model.Candidate
import org.dralera.domain.model.Fix
import org.dralera.domain.model.Relation

class DraleRaEngine(
    private val geo: GeoCalculator = AndroidGeoCalculator(),
    private val cooldownMs: Long = 300_000L,
) {
    /**
     * Camera id mapped to the `now` value of its last alert.
     */
    private val alerted = mutableMapOf<String, Long>()
    /**
     * Ids that went beyond the far threshold since their last alert, which allows the shorter
     * one-minute re-alert.
     */
    private val outside = mutableSetOf<String>()
    /**
     * Ids seen outside the radius since their last alert; a camera that has already alerted needs
     * this before it can alert again.
     */
    private val leftRadius = mutableSetOf<String>()

    fun newSession() {
        alerted.clear()
        outside.clear()
        leftRadius.clear()
    }

    fun classify(fix: Fix, camera: Camera, now: Long): Candidate {
        val (distance, cameraBearing) = geo.distanceAndBearing(fix, camera)
        // Direction is only trusted for a fresh, accurate fix while moving with a reliable bearing
        val recent = now - fix.elapsedMillis in 0..15_000 && fix.accuracy in 0.0..40.0
        val relation = if (!recent || fix.speed < 2.0 || fix.bearing == null || fix.bearingAccuracy == null || fix.bearingAccuracy > 25.0) Relation.NEARBY
        else when {
            // A camera more than 100° off the heading lies behind the vehicle.
            angleDifference(fix.bearing, cameraBearing) > 100.0 -> Relation.BEHIND
            // AHEAD needs the camera within 35° of the heading and the camera's own TRAVEL
            // direction within 45° of the heading.
            angleDifference(fix.bearing, cameraBearing) <= 35.0 && camera.directionReference == "TRAVEL" &&
                camera.direction != null && angleDifference(fix.bearing, camera.direction) <= 45.0 -> Relation.AHEAD
            else -> Relation.NEARBY
        }
        return Candidate(camera, distance, relation)
    }

    fun evaluate(
        fix: Fix,
        cameras: List<Camera>,
        radius: Double,
        types: Set<CameraType>,
        now: Long,
        nearbyWarnings: Boolean,
    ): Pair<List<Candidate>, Candidate?> {
        val candidates = cameras.filter { it.active && it.cameraType in types }
            .map { classify(fix, it, now) }
            .sortedBy { it.distance }
        // A stale or inaccurate fix still returns the candidates but never alerts or changes
        // state.
        if (now - fix.elapsedMillis !in 0..15_000 || fix.accuracy !in 0.0..40.0) return candidates to null
        candidates.filter { it.distance > radius }.forEach { leftRadius += it.camera.id }
        // Far threshold: radius 100 gives max(150, 150) = 150, and radius 200 gives 300.
        candidates.filter { it.distance > max(1.5 * radius, radius + 50.0) }.forEach { outside += it.camera.id }
        // A camera alerts again only after leaving the radius and either the cooldown passed
        // or it went well outside and at least a minute passed
        val alert = candidates.firstOrNull { candidate ->
            val lastAlert = alerted[candidate.camera.id]
            candidate.distance <= radius &&
                (nearbyWarnings || candidate.relation == Relation.AHEAD) &&
                (lastAlert == null || candidate.camera.id in leftRadius &&
                    (now - lastAlert >= cooldownMs || now - lastAlert >= 60_000L && candidate.camera.id in outside))
        }
        if (alert != null) {
            // Clearing both flags means the camera must leave the radius again before it can
            // re-alert.
            alerted[alert.camera.id] = now
            outside -= alert.camera.id
            leftRadius -= alert.camera.id
        }
        return candidates to alert
    }
}

/** Smallest absolute difference between two bearings in degrees, 0..180. */
fun angleDifference(a: Double, b: Double): Double {
    // Example: a=350, b=10 gives 880 % 360 = 160, then 160 - 180 = -20, so the result is 20.
    val diff = ((a - b + 540.0) % 360.0 + 360.0) % 360.0 - 180.0
    return abs(diff)
}
