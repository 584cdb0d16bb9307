/*
 * Immutable bundle of user settings and their defaults; Settings loads each field from disk with
 * these same defaults and replaces the whole value.
 */
package org.dralera.data.local

import org.dralera.domain.model.CameraType

data class Preferences(
    val radius: Float = 152.4f,
    val voice: Boolean = true,
    val volume: Float = .8f,
    val vibration: Boolean = true,
    val nearbyWarnings: Boolean = true,
    val dark: Boolean = true,
    val metric: Boolean = false,
    val accepted: Boolean = false,
    val onlineMap: Boolean = true,
    val types: Set<CameraType> = CameraType.entries.toSet()
)
