/*
 * Implements GeoCalculator with Android's Location.distanceBetween and returns distance in metres
 * with the bearing from the fix to the camera.
 */
package org.dralera.domain.usecase

import android.location.Location
import org.dralera.domain.model.Camera
import org.dralera.domain.model.Fix

class AndroidGeoCalculator : GeoCalculator {
    override fun distanceAndBearing(fix: Fix, camera: Camera): Pair<Double, Double> {
        // distanceBetween writes the distance to index 0 and the initial bearing, in -180..180, to
        // index 1.
        val results = FloatArray(3)
        Location.distanceBetween(fix.latitude, fix.longitude, camera.latitude, camera.longitude, results)
        // Distance in metres and initial bearing normalised to 0..360
        return results[0].toDouble() to ((results[1].toDouble() + 360.0) % 360.0)
    }
}
