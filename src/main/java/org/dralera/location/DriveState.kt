package org.dralera.location

import kotlinx.coroutines.flow.MutableStateFlow

/** Whether Drive Mode runs; the location service sets it. */
class DriveState {
    val active = MutableStateFlow(false)
}
