package net.ixrora.birderlands.ui

import android.content.Context
import org.json.JSONObject

// Loads the ready claims kept on the device.
fun loadReadyClaims(ctx: Context): JSONObject? = ReadyClaims.load(ctx)
