package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi
import net.ixrora.birderlands.engine.macro.Grid

// Level owners for the given rung, in one batch for the disk of radius 12 around `here`.
fun levelOwners(rung: String, here: String): Map<String, LevelsApi.Owner> =
  LevelsApi.view(rung, Grid.disk(here, 12))
