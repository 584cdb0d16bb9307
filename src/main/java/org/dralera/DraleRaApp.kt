/*
 * Holds one AppGraph per process, built on first access to graph.
 */
package org.dralera

import android.app.Application

class DraleRaApp : Application() {
    val graph: AppGraph by lazy { AppGraph(this) }
}
