/*
 * Turns a camera package JSON string into validated Camera objects. Any bad entry throws and
 * aborts the whole decode instead of being skipped. Checks run on the envelope first, then on each
 * entry as it is built, and finally across the list for duplicate IDs.
 */
package org.dralera.data.remote

import org.dralera.domain.model.Camera
import org.dralera.domain.model.CameraType
import org.json.JSONObject

object CameraJson {
    /**
     * Entries flagged demo are refused unless allowDemo is true; the mock provider passes true for
     * its bundled asset.
     */
    fun decode(text: String, allowDemo: Boolean = false): List<Camera> {
        val root = JSONObject(text)
        require(root.getInt("schemaVersion") == 1) { "Unsupported camera package version" }
        val array = root.getJSONArray("cameras")
        require(array.length() <= 100_000) { "Package too large; import a smaller region" }
        val cameras = buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                val latitude = item.getDouble("latitude")
                val longitude = item.getDouble("longitude")
                require(latitude.isFinite() && latitude in -90.0..90.0 && longitude.isFinite() && longitude in -180.0..180.0) { "Invalid camera coordinates" }
                // valueOf throws IllegalArgumentException for a name not in CameraType, which
                // aborts the decode.
                val type = CameraType.valueOf(item.getString("cameraType"))
                val demo = item.optBoolean("demo", false)
                require(allowDemo || !demo) { "Demo cameras cannot be imported into the community app" }
                // A missing key makes optDouble return NaN, which fails isFinite, so absent and
                // JSON-null directions both end up null. Out-of-range values such as 360.0 or -5.0
                // also become null rather than failing.
                val direction = if (item.isNull("direction")) {
                    null
                } else {
                    item.optDouble("direction").takeIf { it.isFinite() && it in 0.0..<360.0 }
                }
                val vendor = item.optionalString("vendor")
                // A FLOCK_ALPR entry passes only with that vendor name, case ignored; other types
                // may carry any vendor or none.
                require(type != CameraType.FLOCK_ALPR || vendor.equals("Flock Safety", ignoreCase = true)) { "Flock classification requires explicit vendor" }
                add(
                    Camera(
                        id = item.getString("id"),
                        sourceId = item.getString("sourceId"),
                        source = item.getString("source"),
                        latitude = latitude,
                        longitude = longitude,
                        cameraType = type,
                        vendor = vendor,
                        direction = direction,
                        directionReference = item.optString("directionReference", "UNKNOWN")
                            .also { require(it in setOf("FACING", "TRAVEL", "UNKNOWN")) },
                        roadName = item.optionalString("roadName"),
                        city = item.optionalString("city"),
                        state = item.optionalString("state"),
                        zip = item.optionalString("zip"),
                        confidence = item.optString("confidence", "Imported; not independently verified"),
                        active = item.optBoolean("active", true),
                        lastVerified = item.optionalString("lastVerified"),
                        createdAt = item.getString("createdAt"),
                        updatedAt = item.getString("updatedAt"),
                        sourceUrl = item.getString("sourceUrl"),
                        license = item.getString("license"),
                        demo = demo
                    )
                )
            }
        }
        // IDs are compared only after every entry has parsed; two entries with id "a" give 1
        // distinct of 2 and throw.
        require(cameras.map { it.id }.distinct().size == cameras.size) { "Duplicate camera IDs" }
        return cameras
    }

    /**
     * A missing key, JSON null and a blank string all become null.
     */
    private fun JSONObject.optionalString(key: String): String? = if (isNull(key)) null else optString(key).ifBlank { null }
}
