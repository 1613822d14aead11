package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi

import org.json.JSONObject

/** Loads the team, or null when the request fails. */
fun fetchTeam(): JSONObject? = runCatching { LevelsApi.team() }.getOrNull()
