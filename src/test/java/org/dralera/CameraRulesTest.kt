package org.dralera

import kotlinx.coroutines.runBlocking
import org.dralera.data.remote.CameraJson
import org.dralera.data.remote.OsmNormalizer
import org.dralera.data.remote.ScdotCameraProvider
import org.dralera.domain.model.CameraType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class CameraRulesTest {
    private fun osm(vararg tags: Pair<String, String>, type: String = "node") = JSONObject().put("type", type).put("id", 7)
        .put("lat", 34.0).put("lon", -81.0).put("tags", JSONObject(tags.toMap()))

    @Test fun osmNormalizerTypePrecedence() {
        val alpr = arrayOf("surveillance:type" to "anpr", "highway" to "speed_camera")
        assertEquals(CameraType.ALPR, OsmNormalizer.normalize(osm(*alpr))!!.cameraType)
        OsmNormalizer.normalize(osm(*alpr, "brand" to "Flock"))!!.let { assertEquals(CameraType.FLOCK_ALPR to "Flock Safety", it.cameraType to it.vendor) }
        assertEquals(CameraType.SPEED_CAMERA, OsmNormalizer.normalize(osm("highway" to "speed_camera", "enforcement" to "traffic_signals"))!!.cameraType)
        assertEquals(CameraType.RED_LIGHT_CAMERA, OsmNormalizer.normalize(osm("enforcement" to "traffic_signals", "surveillance:zone" to "traffic"))!!.cameraType)
        OsmNormalizer.normalize(osm("surveillance:zone" to "traffic", "road" to "US 1", "addr:postcode" to "29201"))!!
            .let { assertEquals(Triple(CameraType.TRAFFIC_CAMERA, "US 1", "29201"), Triple(it.cameraType, it.roadName, it.zip)) }
    }

    @Test fun osmNormalizerDirections() {
        fun direction(value: String) = OsmNormalizer.normalize(osm("highway" to "speed_camera", "direction" to value))!!
        assertEquals(90.0 to "FACING", direction("90").let { it.direction to it.directionReference })
        assertEquals(45.0, direction("ne").direction)
        assertEquals(null to "UNKNOWN", direction("360").let { it.direction to it.directionReference })
        assertNull(direction("-10").direction)
    }

    @Test fun osmNormalizerSkipsElementsWithoutTagsPositionOrKnownType() {
        assertNull(OsmNormalizer.normalize(osm("highway" to "speed_camera").apply { remove("tags") }))
        assertNull(OsmNormalizer.normalize(osm("highway" to "speed_camera").apply { remove("lat") }))
        assertNull(OsmNormalizer.normalize(osm("man_made" to "surveillance")))
        val way = osm("surveillance:zone" to "traffic", type = "way").put("center", JSONObject().put("lat", 35.5).put("lon", -80.5))
        assertEquals("osm:way/7" to 35.5, OsmNormalizer.normalize(way)!!.let { it.id to it.latitude })
    }

    @Test fun cameraJsonRefusals() {
        fun refused(text: String, allowDemo: Boolean = false) =
            assertThrows(IllegalArgumentException::class.java) { CameraJson.decode(text, allowDemo) }.message
        assertEquals("Unsupported camera package version", refused(packageJson(cameraJson("a"), version = 2)))
        assertEquals("Invalid camera coordinates", refused(packageJson(cameraJson("a").put("latitude", 90.5))))
        assertEquals("Demo cameras cannot be imported into the community app", refused(packageJson(cameraJson("a").put("demo", true))))
        assertEquals(1, CameraJson.decode(packageJson(cameraJson("a").put("demo", true)), allowDemo = true).size)
        assertEquals("Flock classification requires explicit vendor", refused(packageJson(cameraJson("a").put("cameraType", "FLOCK_ALPR").put("vendor", "Acme"))))
        assertEquals("Duplicate camera IDs", refused(packageJson(cameraJson("a"), cameraJson("a"))))
    }

    @Test fun cameraJsonKeepsDirectionsFromZeroUpTo360() {
        val directions = listOf<Any>(0, 359.5, 360, -1, "east").map { cameraJson("d$it").put("direction", it) }
        assertEquals(listOf(0.0, 359.5, null, null, null), CameraJson.decode(packageJson(*directions.toTypedArray())).map { it.direction })
    }

    @Test fun scdotProviderTakesOnlyLicensedScdotRecords() = runBlocking {
        val scdot = cameraJson("sc1").put("sourceId", "scdot")
        assertEquals(listOf("sc1"), ScdotCameraProvider { packageJson(scdot) }.fetch(34.0, -81.0).map { it.id })
        for (bad in listOf(cameraJson("other"), cameraJson("sc2").put("sourceId", "scdot").put("license", " ")))
            assertThrows(IllegalArgumentException::class.java) { runBlocking { ScdotCameraProvider { packageJson(bad) }.fetch(34.0, -81.0) } }
    }
}
