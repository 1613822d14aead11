package net.ixrora.birderlands.engine

import net.ixrora.fieldwork.engine.FieldAct
import net.ixrora.fieldwork.engine.fieldKitRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The kit's leaderboards, fed with the field hunt's acts and rules as the app feeds them. */
class ScoresTest {
    private val rules = fieldKitRules()
    private val places = mapOf(
        "c1" to Rollup(mapOf(Level.NEIGHBORHOOD to "n1", Level.CITY to "Town", Level.COUNTRY to "X")),
        "c2" to Rollup(mapOf(Level.CITY to "Town", Level.COUNTRY to "X")),
    )
    private val board = Scores.board(listOf(
        Deed("ann", FieldAct.NEW_FIND, 0, "c1", 2.0),   // 20 × tier 4
        Deed("ann", FieldAct.SCAN_DAY, 0, "c1", 3.0),   // 2 × 3
        Deed("bob", FieldAct.HEX_COMPLETE, 0, "c2"),     // 10
        Deed("bob", FieldAct.NEW_FIND, 0, null, 9.0),    // tier index clamped to the last: 20 × 10
    ), places::get, rules)

    @Test
    fun boardTotalsHomesAndGroups() {
        assertEquals(listOf("bob" to 210.0, "ann" to 86.0), board.players.map { it.player to it.total })
        assertEquals(places["c2"], board.players.first().home)
        val city = board.groups.getValue(Level.CITY).single()
        assertEquals(listOf("Town | X", "X"), listOf(city.id, city.parent))
        assertEquals(96.0 to 2, city.total to city.birders)
        // A neighborhood with fewer than five birders is not shown.
        assertEquals(1, board.groups.getValue(Level.NEIGHBORHOOD).size)
        assertTrue(Scores.shown(board, Level.NEIGHBORHOOD, rules).isEmpty())
    }

    @Test
    fun ranksBonusAndNames() {
        assertEquals(linkedMapOf("CITY" to (2 to 2), "COUNTRY" to (2 to 2), Scores.WORLD to (2 to 2)),
            Scores.playerRanks(board, "ann"))
        // Top city in its country (0.03) plus the country bonus (0.005); no state tier.
        assertEquals(0.035, Scores.teamBonus(board, "ann", rules), 1e-9)
        assertEquals(0.0, Scores.teamBonus(board, "nobody", rules), 0.0)
        assertEquals("ann", Scores.publicName("ann", "ann", emptySet()))
        assertTrue(Scores.publicName("ann", "bob", emptySet()).matches(Regex("Birder [0-9A-F]{1,4}")))
    }
}
