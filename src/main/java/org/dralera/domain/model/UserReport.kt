/*
 * Holds a camera report from a user; cameraId may be null and status defaults to LOCAL_PENDING.
 */
package org.dralera.domain.model

data class UserReport(
    val id: String,
    val cameraId: String?,
    val reportType: String,
    val description: String,
    val latitude: Double,
    val longitude: Double,
    val createdAt: String,
    val status: String = "LOCAL_PENDING",
)
