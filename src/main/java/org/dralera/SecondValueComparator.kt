package org.dralera

/** Orders pairs by their second value; a missing value sorts last. */
internal class SecondValueComparator<T> : Comparator<Pair<T, Double?>> {
  /**
   * A real Double.MAX_VALUE ties with a missing value and may sort beside it.
   */
  override fun compare(a: Pair<T, Double?>, b: Pair<T, Double?>): Int = compareValues(a.second ?: Double.MAX_VALUE, b.second ?: Double.MAX_VALUE)
}
