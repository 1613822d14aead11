package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.MutesApi

// Mutes near the given centre. Any failure → empty set.
suspend fun nearMutes(center: Pair<Double, Double>): Set<String> =
  runCatching { MutesApi.near(center.first, center.second) }.getOrDefault(emptySet())
