/*
 * Downloads cameras around a point from an Overpass interpreter, throttled through the "downloads"
 * preferences. Only one attempt is allowed per minute, and one successful download per rounded
 * region per day. The attempt time is saved before the request, so failed calls still start the
 * cooldown. The region time is saved only after parsing. Each element goes to OsmNormalizer and is
 * kept when the result is non-null.
 */
package org.dralera.data.remote

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.dralera.domain.model.Camera
import org.json.JSONObject

class OsmCameraProvider(context: Context) : CameraDataProvider {
    private val prefs: SharedPreferences = context.getSharedPreferences("downloads", Context.MODE_PRIVATE)
    private val client = OkHttpClient.Builder().callTimeout(90, TimeUnit.SECONDS).build()

    override suspend fun fetch(latitude: Double, longitude: Double): List<Camera> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // These require calls throw, so callers see a throttled request as an error, not an empty
        // list.
        require(now - prefs.getLong("attempt", 0) > 60_000) { "Please wait one minute before retrying" }
        // Rounds to one decimal for the region key: 37.46,-122.44 becomes "37.5,-122.4". rint
        // sends exact halves to the even neighbor.
        val region = "${Math.rint(latitude * 10) / 10},${Math.rint(longitude * 10) / 10}"
        require(now - prefs.getLong(region, 0) > 86_400_000) { "This region was downloaded today. Cached cameras are ready." }
        prefs.edit().putLong("attempt", now).apply()
        // Uses the same rounded center with a 25 km radius, so nearby points share one query and
        // one daily key.
        val aroundRegion = "(around:25000,${Math.rint(latitude * 10) / 10},${Math.rint(longitude * 10) / 10})"
        val query = "[out:json][timeout:60];(nwr[\"surveillance:type\"~\"^(ALPR|ANPR)$\",i]$aroundRegion;nwr[\"man_made\"=\"surveillance\"][\"surveillance:zone\"=\"traffic\"]$aroundRegion;node[\"highway\"=\"speed_camera\"]$aroundRegion;node[\"enforcement\"=\"traffic_signals\"]$aroundRegion;);out center meta;"
        val request = Request.Builder()
            // The interpreter's address is a setting, so that a run can point it at another server.
            .url(prefs.getString("interpreter", null) ?: "https://overpass-api.de/api/interpreter")
            .header("User-Agent", "DraleRa/1.0 (Android; user-requested regional camera download)")
            .post(FormBody.Builder().add("data", query).build())
            .build()
        client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Community data service is busy (${response.code}). Try later; cached data is unchanged." }
            // Reads one byte past the limit so an oversized response can be detected
            val bytes = response.body?.byteStream()?.readLimited(12_000_001) ?: error("Empty response")
            // A body of exactly 12,000,001 bytes was cut off, so it is refused rather than parsed
            // as truncated JSON.
            require(bytes.size <= 12_000_000) { "Region exceeds download limit" }
            val root = JSONObject(String(bytes))
            // A response carrying a remark is treated as incomplete and rejected before any camera
            // is kept.
            check(!root.has("remark")) { "The data service returned an incomplete region. Try later." }
            val elements = root.getJSONArray("elements")
            val cameras = buildList { for (i in 0 until elements.length()) OsmNormalizer.normalize(elements.getJSONObject(i))?.let(::add) }
            // Set only here, so an error code, oversize or remark leaves the region open to retry
            // once the minute passes.
            prefs.edit().putLong(region, now).apply()
            cameras
        }
    }
}
