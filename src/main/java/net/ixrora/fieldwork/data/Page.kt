package net.ixrora.fieldwork.data

/** One sensor's page in the totals: reading counts, value range, last value and met keys. */
data class Page(
  val count: Int = 0,
  val empties: Int = 0,
  val min: Double? = null,
  val max: Double? = null,
  val last: Double? = null,
  val met: Set<String> = emptySet(),
)
