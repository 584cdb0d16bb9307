package org.dralera.location

import kotlinx.coroutines.flow.MutableStateFlow
import org.dralera.domain.model.Candidate
import org.dralera.domain.model.Fix

/** Whether Drive Mode runs, and its latest fix and candidates for the map; the location service sets them. */
class DriveState {
    val active = MutableStateFlow(false)
    val fix = MutableStateFlow<Fix?>(null)
    val candidates = MutableStateFlow<List<Candidate>>(emptyList())
}
