/*
 * Builds the JSON array of per-cell, per-day ground coverage by passing the current totals' day
 * map and today's day index to groundDays and turning each result into one object.
 */
package net.ixrora.fieldwork.data

import android.content.Context

import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.ui.Play
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.fieldwork.engine.FieldRules
import net.ixrora.fieldwork.engine.groundDays

import org.json.JSONArray
import org.json.JSONObject

/**
 * This phone's per-cell, per-day ground coverage, serialised as a JSON array of
 * `{cell, day, y, n}` objects. Empty unless ground is enabled in the config and
 * the play style is [Play.FULL].
 */
fun fieldPatchDays(ctx: Context): JSONArray {
  val arr = JSONArray()
  // When ground is off in the config or the style is not FULL, the loop is skipped and the caller
  // gets an empty array, never null.
  if (Kit.config.ground && PlayStyle.get(ctx) == Play.FULL) {
    val t = Field.totals.value
    for (gd in groundDays(
        days = t.days,
        today = FieldRules.day(System.currentTimeMillis()),
    )) {
      arr.put(JSONObject().put("cell", gd.cell).put("day", gd.day).put("y", gd.y).put("n", gd.n))
    }
  }
  return arr
}
