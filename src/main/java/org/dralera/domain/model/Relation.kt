/*
 * Where a camera lies relative to the vehicle's heading: ahead, nearby or behind.
 */
package org.dralera.domain.model

enum class Relation { AHEAD, NEARBY, BEHIND }
