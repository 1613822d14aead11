package net.ixrora.birderlands.engine

import kotlin.math.abs
import kotlin.math.cos

/**
 * The broad region a rollup's country belongs to, and the coarser group a
 * state falls in within its country.
 */
object Regions {
    /** Broad region → its country codes, space-separated. Where a code is
     *  listed more than once, the later region wins. */
    private val tables: Map<String, List<String>> = mapOf(
        "Central America" to "".split(' '),
        "North America" to "".split(' '),
        "Caribbean" to "".split(' '),
        "South America" to "".split(' '),
        "Europe" to "".split(' '),
        "South Asia" to "".split(' '),
        "East Asia" to "".split(' '),
        "Southeast Asia" to "".split(' '),
        "Oceania" to "".split(' '),
        "Middle East" to "".split(' '),
        "Africa" to "".split(' '),
    )

    private val lookup: Map<String, String> =
        tables.flatMap { (region, codes) -> codes.map { it to region } }.toMap()

    /** The broad region of a country, or null if it isn't mapped. */
    fun of(country: String?): String? =
        country?.uppercase()?.let(lookup::get)

    /**
     * The group a state belongs to within its country: the census region for the
     * US, the zona for El Salvador, and elsewhere the compass direction of
     * [lat]/[lng] from the country's centre. Null when nothing is known.
     */
    fun stateGroup(country: String?, state: String?, lat: Double? = null, lng: Double? = null): String? {
        val code = country?.uppercase() ?: return null
        if (state == null) return null
        return if (code == "") {
            censusDivisions[state]
        } else if (code == "") {
            sv[state]
        } else {
            centre[code]?.let { (cLat, cLng) ->
                // east–west degrees shrink with latitude
                if (lat != null && lng != null) compass(lat - cLat, (lng - cLng) * cos(toRadians(cLat))) else null
            }
        }
    }

    /** The main compass direction of an offset north and east. */
    fun compass(dNorth: Double, dEast: Double): String =
        if (abs(dNorth) >= abs(dEast)) {
            if (dNorth >= 0.0) "North" else "South"
        } else {
            if (dEast >= 0.0) "East" else "West"
        }

    /** US state name → census region. */
    private val censusDivisions: Map<String, String> = mapOf(
        "Connecticut" to "Northeast", "Maine" to "Northeast",
        "Massachusetts" to "Northeast", "New Hampshire" to "Northeast",
        "New Jersey" to "Northeast", "New York" to "Northeast",
        "Pennsylvania" to "Northeast", "Rhode Island" to "Northeast",
        "Vermont" to "Northeast",
        "Illinois" to "Midwest", "Indiana" to "Midwest", "Iowa" to "Midwest",
        "Kansas" to "Midwest", "Michigan" to "Midwest", "Minnesota" to "Midwest",
        "Missouri" to "Midwest", "Nebraska" to "Midwest", "North Dakota" to "Midwest",
        "Ohio" to "Midwest", "South Dakota" to "Midwest", "Wisconsin" to "Midwest",
        "Delaware" to "South", "Florida" to "South", "Georgia" to "South",
        "Maryland" to "South", "North Carolina" to "South", "South Carolina" to "South",
        "Virginia" to "South", "District of Columbia" to "South",
        "West Virginia" to "South", "Alabama" to "South", "Kentucky" to "South",
        "Mississippi" to "South", "Tennessee" to "South", "Arkansas" to "South",
        "Louisiana" to "South", "Oklahoma" to "South", "Texas" to "South",
        "Arizona" to "West", "Colorado" to "West", "Idaho" to "West",
        "Montana" to "West", "Nevada" to "West", "New Mexico" to "West",
        "Utah" to "West", "Wyoming" to "West", "Alaska" to "West",
        "California" to "West", "Hawaii" to "West", "Oregon" to "West",
        "Washington" to "West",
    )

    /** Salvadoran department → zona. */
    private val sv: Map<String, String> = mapOf(
        "Ahuachap\u00e1n" to "Zona Occidental", "Santa Ana" to "Zona Occidental",
        "Sonsonate" to "Zona Occidental",
        "La Libertad" to "Zona Central", "San Salvador" to "Zona Central",
        "Chalatenango" to "Zona Central", "Cuscatl\u00e1n" to "Zona Central",
        "La Paz" to "Zona Paracentral", "Caba\u00f1as" to "Zona Paracentral",
        "San Vicente" to "Zona Paracentral",
        "Usulut\u00e1n" to "Zona Oriental", "San Miguel" to "Zona Oriental",
        "Moraz\u00e1n" to "Zona Oriental", "La Uni\u00f3n" to "Zona Oriental",
    )

    /** Country code → rough centre (lat, lng), for grouping by compass direction. */
    private val centre: Map<String, Pair<Double, Double>> = mapOf(
        "" to (15.7 to -90.3),
        "" to (14.8 to -86.6),
        "" to (12.9 to -85.0),
        "" to (9.9 to -84.2),
        "" to (8.5 to -80.1),
        "" to (17.2 to -88.7),
        "" to (23.6 to -102.5),
        "" to (56.1 to -106.3),
        "" to (4.1 to -72.9),
        "" to (-10.3 to -53.1),
        "" to (-35.4 to -65.2),
        "" to (-35.7 to -71.5),
        "" to (-9.2 to -75.0),
        "" to (-1.8 to -78.2),
        "" to (40.2 to -3.6),
        "" to (39.6 to -8.0),
        "" to (46.6 to 2.4),
        "" to (51.1 to 10.4),
        "" to (42.8 to 12.6),
        "" to (54.0 to -2.5),
        "" to (22.9 to 79.6),
        "" to (35.0 to 104.0),
        "" to (36.5 to 138.0),
        "" to (-25.7 to 134.5),
    )
}
