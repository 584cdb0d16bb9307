/*
 * Immutable record for one mapped camera: its coordinates, type, optional heading and address,
 * provenance, license and state flags, with equals, hashCode and copy generated from every
 * constructor field.
 */
package org.dralera.domain.model

/**
 * Only id, sourceId, source, coordinates, cameraType, timestamps, sourceUrl and license must be
 * given; the rest default, e.g. active true, demo false, directionReference "UNKNOWN".
 */
data class Camera(
    val id: String,
    val sourceId: String,
    val source: String,
    val latitude: Double,
    val longitude: Double,
    val cameraType: CameraType,
    val vendor: String? = null,
    val direction: Double? = null,
    val directionReference: String = "UNKNOWN",
    val roadName: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val confidence: String = "Community mapped; not independently verified",
    val active: Boolean = true,
    val lastVerified: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val sourceUrl: String,
    val license: String,
    val demo: Boolean = false,
)
