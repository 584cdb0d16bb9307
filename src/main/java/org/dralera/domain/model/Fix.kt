/*
 * Holds one position sample; bearing and bearingAccuracy are null when not known.
 */
package org.dralera.domain.model

data class Fix(
    val latitude: Double,
    val longitude: Double,
    val bearing: Double?,
    val speed: Double,
    val accuracy: Double,
    val elapsedMillis: Long,
    val bearingAccuracy: Double? = null,
)
