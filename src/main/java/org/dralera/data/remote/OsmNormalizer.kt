/*
 * Turns one OpenStreetMap JSON element into a Camera, or returns null when it has no tags, no
 * valid coordinates or no recognised camera tagging. Coordinates come from a nested center object
 * when present, otherwise from the element itself. Tags decide the camera type, vendor, heading
 * and address fields. The element's type and id form both the Camera id and its source link.
 */
package org.dralera.data.remote

import java.time.Instant
import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraType
import org.json.JSONObject

object OsmNormalizer {
    fun normalize(element: JSONObject): Camera? {
        val tags = element.optJSONObject("tags") ?: return null
        // Falling back to the element itself lets elements with top-level lat and lon work too.
        val center = element.optJSONObject("center") ?: element
        val lat = center.optDouble("lat")
        val lon = center.optDouble("lon")
        // optDouble yields NaN for a missing key, and the finiteness check rejects that along with
        // out-of-range values.
        if (!lat.isFinite() || !lon.isFinite() || lat !in -90.0..90.0 || lon !in -180.0..180.0) return null

        // Blank values count as absent, so the later ?: fallbacks move on to the next key.
        fun tag(key: String) = tags.optString(key).takeIf { it.isNotBlank() }
        val surveillance = tag("surveillance:type")
        val alpr = surveillance.equals("ALPR", ignoreCase = true) || surveillance.equals("ANPR", ignoreCase = true)
        // Matches flock or flock safety in any case; it only changes the type when ALPR is also
        // set.
        val flock = listOf("manufacturer", "brand", "operator").any { tag(it)?.lowercase() in setOf("flock", "flock safety") }

        // Order matters: an ALPR tag wins over speed, red-light and traffic tags, and an element
        // matching none of them is dropped.
        val type = when {
            alpr && flock -> CameraType.FLOCK_ALPR
            alpr -> CameraType.ALPR
            tag("highway") == "speed_camera" -> CameraType.SPEED_CAMERA
            tag("enforcement") == "traffic_signals" -> CameraType.RED_LIGHT_CAMERA
            tag("surveillance:zone") == "traffic" -> CameraType.TRAFFIC_CAMERA
            else -> return null
        }
        // Direction is either numeric degrees or a compass point.
        val headingText = tag("camera:direction") ?: tag("direction")
        // Numeric text must lie in [0, 360). Otherwise it is looked up as a compass point, so "ne"
        // gives 45.0, while "400" gives null.
        val heading = headingText?.toDoubleOrNull()?.takeIf { it in 0.0..<360.0 }
            ?: mapOf("N" to 0.0, "NE" to 45.0, "E" to 90.0, "SE" to 135.0, "S" to 180.0, "SW" to 225.0, "W" to 270.0, "NW" to 315.0)[headingText?.uppercase()]
        val now = Instant.now().toString()
        // getString and getLong throw if type or id is missing; "node" with 123 gives "node/123".
        val elementId = "${element.getString("type")}/${element.getLong("id")}"
        return Camera(
            id = "osm:$elementId",
            sourceId = "osm",
            source = "OpenStreetMap",
            latitude = lat,
            longitude = lon,
            cameraType = type,
            vendor = if (flock && alpr) "Flock Safety" else tag("manufacturer") ?: tag("brand"),
            direction = heading,
            directionReference = if (heading == null) "UNKNOWN" else "FACING",
            roadName = tag("addr:street") ?: tag("road"),
            city = tag("addr:city"),
            state = tag("addr:state"),
            zip = tag("addr:postcode"),
            lastVerified = tag("check_date"),
            createdAt = now,
            updatedAt = element.optString("timestamp", now),
            sourceUrl = "https://www.openstreetmap.org/$elementId",
            license = "ODbL-1.0",
        )
    }
}
