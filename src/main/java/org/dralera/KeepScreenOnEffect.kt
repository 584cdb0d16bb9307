/*
 * Keeps the screen on while active is true and clears the flag whenever active or the window
 * changes or the effect leaves composition; with no Activity context, window is null and nothing
 * happens.
 */
package org.dralera

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView

@Composable
internal fun KeepScreenOnEffect(active: Boolean) {
    val window = (LocalView.current.context as? Activity)?.window

    DisposableEffect(active, window) {
        if (active) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }
}
