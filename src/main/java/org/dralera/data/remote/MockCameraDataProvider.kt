/*
 * Ignores the coordinates and decodes a bundled asset on the IO dispatcher, with demo entries
 * allowed so the sample data loads.
 */
package org.dralera.data.remote

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MockCameraDataProvider(private val context: Context) : CameraDataProvider {
    override suspend fun fetch(latitude: Double, longitude: Double) = withContext(Dispatchers.IO) {
        CameraJson.decode(context.assets.open("demo-cameras.json").bufferedReader().use { it.readText() }, allowDemo = true)
    }
}
