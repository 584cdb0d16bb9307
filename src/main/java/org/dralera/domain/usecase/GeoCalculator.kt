/*
 * Lets the engine use any way of computing distance and bearing.
 */
package org.dralera.domain.usecase

import org.dralera.domain.model.Camera
import org.dralera.domain.model.Fix

interface GeoCalculator {
    fun distanceAndBearing(fix: Fix, camera: Camera): Pair<Double, Double>
}
