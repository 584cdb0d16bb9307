/*
 * Decodes cameras from the supplied package text and fails if any lacks the scdot source id or a
 * license.
 */
package org.dralera.data.remote

import org.dralera.domain.model.Camera

class ScdotCameraProvider(private val packageText: suspend () -> String) : CameraDataProvider {
    override suspend fun fetch(latitude: Double, longitude: Double): List<Camera> =
        CameraJson.decode(packageText()).onEach {
            require(it.sourceId == "scdot" && it.license.isNotBlank())
        }
}
