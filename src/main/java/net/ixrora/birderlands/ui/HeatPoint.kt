package net.ixrora.birderlands.ui

// A weighted point for the heat layer.
data class HeatPoint(val lat: Double, val lng: Double, val weight: Double)
