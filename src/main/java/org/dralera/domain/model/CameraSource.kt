/*
 * Describes one camera data feed; every field must be given, though lastSync may be null.
 */
package org.dralera.domain.model

data class CameraSource(
    val id: String,
    val name: String,
    val url: String,
    val license: String,
    val updateFrequency: String,
    val lastSync: String?,
    val enabled: Boolean,
)
