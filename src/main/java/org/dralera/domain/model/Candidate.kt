/*
 * Pairs one camera with a distance and a Relation, as an immutable value.
 */
package org.dralera.domain.model

data class Candidate(
    val camera: Camera,
    val distance: Double,
    val relation: Relation,
)
