/*
 * Keeps user preferences in the private "settings" SharedPreferences file and mirrors them in a
 * StateFlow. The constructor loads every field with the same defaults as Preferences, then the
 * init block applies a one-time nearby-warnings switch. update is the only write path, saving
 * every field before publishing the new value.
 */
package org.dralera.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.dralera.domain.model.CameraType

class Settings(context: Context) {
    private val disk = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * Stored type names that no longer match a CameraType are dropped rather than throwing, so
     * only the valid names survive. An empty stored set yields no selected types.
     */
    private val mutable = MutableStateFlow(
        Preferences(
            radius = disk.getFloat("radius", 152.4f),
            voice = disk.getBoolean("voice", true),
            volume = disk.getFloat("volume", .8f),
            vibration = disk.getBoolean("vibration", true),
            nearbyWarnings = disk.getBoolean("nearby", true),
            dark = disk.getBoolean("dark", true),
            metric = disk.getBoolean("metric", false),
            accepted = disk.getBoolean("accepted", false),
            onlineMap = disk.getBoolean("onlineMap", true),
            types = disk.getStringSet("types", CameraType.entries.map { it.name }.toSet())!!
                .mapNotNull { name -> runCatching { CameraType.valueOf(name) }.getOrNull() }
                .toSet()
        )
    )
    val flow = mutable.asStateFlow()

    init {
        // One-time migration: switch nearby warnings on for existing installs.
        if (!disk.getBoolean("nearbySetupV125", false)) {
            mutable.value = mutable.value.copy(nearbyWarnings = true)
            // The flag is written in the same edit as the value, so this block runs once per
            // install.
            disk.edit().putBoolean("nearby", true).putBoolean("nearbySetupV125", true).apply()
        }
    }

    fun update(change: (Preferences) -> Preferences) {
        val next = change(mutable.value)
        disk.edit()
            .putFloat("radius", next.radius)
            .putBoolean("voice", next.voice)
            .putFloat("volume", next.volume)
            .putBoolean("vibration", next.vibration)
            .putBoolean("nearby", next.nearbyWarnings)
            .putBoolean("dark", next.dark)
            .putBoolean("metric", next.metric)
            .putBoolean("accepted", next.accepted)
            .putBoolean("onlineMap", next.onlineMap)
            .putStringSet("types", next.types.map { it.name }.toSet())
            .apply()
        // The flow emits after apply has queued the disk write, and apply saves asynchronously.
        mutable.value = next
    }
}
