package net.ixrora.birderlands.ui

import org.maplibre.geojson.FeatureCollection

// Contour rings traced from the weighted heat spots.
suspend fun heatRings(spots: List<HeatPoint>): FeatureCollection = heatContours(spots)
