/*
 * Fills the view model with demo state: a repository refresh at 0,0, an in-memory location and a
 * demo-only message.
 */
package org.dralera.presentation

import android.os.SystemClock
import org.dralera.domain.model.Fix

internal class DemoDataLoader(private val viewModel: AppViewModel) {
    suspend operator fun invoke() {
        viewModel.graph.repository.refresh(0.0, 0.0)
        viewModel.location.value = Fix(34.0, -81.034, null, 0.0, 10.0, SystemClock.elapsedRealtime())
        viewModel.message.value = "DEMO ONLY · All camera locations are fictional."
    }
}
