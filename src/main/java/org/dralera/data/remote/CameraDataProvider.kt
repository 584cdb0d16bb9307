/*
 * Contract for any source that returns the cameras near a coordinate.
 */
package org.dralera.data.remote

import org.dralera.domain.model.Camera

interface CameraDataProvider {
    suspend fun fetch(latitude: Double, longitude: Double): List<Camera>
}
