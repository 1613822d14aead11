package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.engine.macro.Grid

// Batch fetch of patches and forts for the disk of radius 6 around `here`.
fun patchForts(here: String): Pair<Map<String, String>, Map<String, PatchesApi.Fort>> =
  PatchesApi.viewWithForts(Grid.disk(here, 6))
