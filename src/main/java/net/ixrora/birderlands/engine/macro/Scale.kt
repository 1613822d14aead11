/*
 * Declares Scale as four enum constants, ordered from CELL to REGION by declaration.
 */
package net.ixrora.birderlands.engine.macro

enum class Scale { CELL, TOWN, COUNTY, REGION }
