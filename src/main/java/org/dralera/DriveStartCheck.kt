package org.dralera

import kotlinx.coroutines.flow.first
import org.dralera.presentation.AppViewModel

class DriveStartCheck(private val vm: AppViewModel) {
    /**
     * Suspends until active emits true, so it only ever returns true.
     */
    suspend fun run(): Boolean {
        // Wait until the drive becomes active
        return vm.graph.drive.active.first { it }
    }
}
