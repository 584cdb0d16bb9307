/*
 * Fixed set of camera categories, each carrying a display label and a hex color string.
 */
package org.dralera.domain.model

enum class CameraType(val label: String, val color: String) {
    TRAFFIC_CAMERA("Traffic camera", "#2684ff"),
    ALPR("ALPR", "#ee5a64"),
    /**
     * ALPR and FLOCK_ALPR share one color, so only their labels tell them apart.
     */
    FLOCK_ALPR("Flock / ALPR", "#ee5a64"),
    RED_LIGHT_CAMERA("Red-light camera", "#ff982d"),
    SPEED_CAMERA("Speed camera", "#ad7cfa"),
    CONSTRUCTION_CAMERA("Construction camera", "#e0b925"),
    OTHER("Other camera", "#8b99a3"),
}
