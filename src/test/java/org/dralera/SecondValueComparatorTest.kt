/*
 * Checks that SecondValueComparator orders pairs by second value ascending, with a null second
 * value after every number.
 */
package org.dralera

import org.junit.Assert.assertEquals
import org.junit.Test

class SecondValueComparatorTest {
    @Test fun missingValuesSortLast() {
        val sorted = listOf("none" to null, "far" to 9.0, "near" to 1.0).sortedWith(SecondValueComparator())
        assertEquals(listOf("near", "far", "none"), sorted.map { it.first })
    }
}
