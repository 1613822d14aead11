package net.ixrora.birderlands.data

/** One report as a single JSONL line; multiple reports per place allowed (newest one authoritative). */
data class AccessReport(
    val key: String, val name: String, val kind: AccessKind, val hours: String?, val photo: String,
    val at: Long, val cell: String?,
)
