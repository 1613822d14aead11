/*
 * Checks the field hunt's rules with plain JUnit assertions on fixed inputs: Score.take against a
 * FieldBook, Guide and Kinds for finds, Reading.line for the JSON form, Radios for telling devices
 * apart, and FieldAct, fieldDeeds and groundDays for ledger tags, deeds and ground. Every reading
 * is built from one cell and one fixed instant, so the expected values never depend on the clock.
 * In the scoring and guide tests, one book or guide is shared by asserts that run in order, so
 * each expected value depends on the readings taken before it.
 */
package net.ixrora.fieldwork.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The field hunt's rules: scoring, finds, the JSON line, radios, ledger tags and deeds. */
class FieldEngineTest {
    private val cell = "8928308280fffff"
    private val noon = 1_700_000_000_000L
    /**
     * Builds a reading relayed as "r1" with a fix at accuracy 5 taken at the same instant; passing
     * c = null gives a reading with no fix at all.
     */
    private fun reading(s: Sensor, at: Long, value: Double = 1.0, empty: Boolean = false,
                        c: String? = cell, extra: Map<String, Double> = emptyMap()) =
        Reading(s, value, empty, at, "r1", fix = c?.let { Fix(it, 5, at) }, extra = extra)

    @Test
    fun scoreFirstRepeatAndCompletion() {
        val book = FieldBook()
        val both = setOf(Sensor.LIGHT, Sensor.SKY)
        // The first LIGHT reading in the cell earns 40, and the same reading a minute later is
        // flagged as a repeat.
        assertEquals(40, Score.take(book, reading(Sensor.LIGHT, noon), both, false).points)
        assertTrue(Score.take(book, reading(Sensor.LIGHT, noon + 60_000), both, false).repeat)
        // A later reading on the same day is neither novel nor fresh today.
        assertEquals(5, Score.take(book, reading(Sensor.LIGHT, noon + 700_000), both, false).points)
        // The second sensor completes the cell-day once: 5 + 25 + 10 + 50, tripled by the crowd.
        assertEquals(270, Score.take(book, reading(Sensor.SKY, noon), both, true).points)
        // A later SKY reading on the same day with the crowd flag earns 15, the plain later
        // reading's 5 tripled.
        assertEquals(15, Score.take(book, reading(Sensor.SKY, noon + 700_000), both, true).points)
        // An empty sky is rare; a reading with no cell earns a flat 5.
        assertEquals(50, Score.take(FieldBook(), reading(Sensor.SKY, noon, empty = true), both, false).points)
        // Same instant as the first LIGHT reading, yet it earns neither 40 nor a repeat, because
        // the reading carries no cell.
        assertEquals(5, Score.take(book, reading(Sensor.LIGHT, noon, c = null), both, false).points)
    }

    @Test
    fun guideMeetsKindsOncePerDay() {
        val guide = Guide()
        assertEquals(listOf(Found("light_day", true, 20)), guide.take(reading(Sensor.LIGHT, noon, 5000.0), false))
        assertEquals(listOf(Found("light_day", false, 0)), guide.take(reading(Sensor.LIGHT, noon + 1000, 5000.0), false))
        // A reading one DAY_MS later with the crowd flag is not new but earns 15, and it raises
        // the kind's day count to 2.
        assertEquals(listOf(Found("light_day", false, 15)), guide.take(reading(Sensor.LIGHT, noon + FieldRules.DAY_MS, 5000.0), true))
        assertEquals(2, guide.met.getValue("light_day").days)
        // A late reading from the first day is not a new day again.
        assertEquals(listOf(Found("light_day", false, 0)), guide.take(reading(Sensor.LIGHT, noon + 2000, 5000.0), false))
        assertEquals(2, guide.met.getValue("light_day").days)
        // Only constellations with a nonzero count are listed, so glonass at 0.0 is left out.
        assertEquals(listOf("gps", "galileo", "sky_full"),
            Kinds.spot(reading(Sensor.SKY, noon, 42.0, extra = mapOf("gps" to 3.0, "galileo" to 1.0, "glonass" to 0.0))))
        assertEquals(listOf("dead_zone"), Kinds.spot(reading(Sensor.SIGNAL, noon, extra = mapOf("no_service" to 1.0, "gen" to 5.0))))
        // Progress pairs the kinds met for a sensor with all of that sensor's kinds; only
        // light_day has been met here.
        assertEquals(1 to Kinds.of(Sensor.LIGHT).size, guide.progress(Sensor.LIGHT))
    }

    @Test
    fun readingLineWithAndWithoutFix() {
        // The expected line shows that 2.0004 is written as 2.0, NaN is written as 0.0, extras are
        // sorted by key, the quote in the relay is escaped, and lat and lng carry seven decimals.
        val fixed = Reading(Sensor.LIGHT, 2.0004, false, 10_500, "r\"1", fix = Fix("c", 3, 9_000, -0.5, 12.25),
            extra = mapOf("b" to 1.0, "a" to Double.NaN))
        assertEquals("{\"type\":\"light\",\"value\":2.0,\"unit\":\"lux\",\"empty\":false,\"at\":10500,\"relay\":\"r\\\"1\"," +
            "\"source\":\"phone\",\"fix\":{\"lat\":-0.5000000,\"lng\":12.2500000,\"cell\":\"c\",\"acc_m\":3,\"at\":9000}," +
            "\"extra\":{\"a\":0.0,\"b\":1.0}}", fixed.line())
        // last_fix_age_s is (10500 - 4000) / 1000 = 6.5, written as 6; the last fix has no
        // coordinates and a null accuracy.
        val lost = Reading(Sensor.SKY, 0.0, true, 10_500, "r", fix = null, lastFix = Fix("c", null, 4_000))
        assertEquals("{\"type\":\"gnss_sky\",\"value\":0.0,\"unit\":\"sats\",\"empty\":true,\"at\":10500,\"relay\":\"r\"," +
            "\"source\":\"phone\",\"no_fix\":true,\"last_fix\":{\"cell\":\"c\",\"acc_m\":null,\"at\":4000},\"last_fix_age_s\":6}", lost.line())
    }

    @Test
    fun radiosByServiceAndName() {
        // The service id is uppercased and still matches, so the comparison ignores case.
        assertEquals(RadioKind.MESHTASTIC, Radios.kind(null, listOf(Radios.MESHTASTIC_SERVICE.uppercase())))
        // The padded name " Hone-7 " gives HONE even though the Flipper service is listed.
        assertEquals(RadioKind.HONE, Radios.kind(" Hone-7 ", listOf(Radios.FLIPPER_SERVICE)))
        assertEquals(RadioKind.FLIPPER, Radios.kind("Flipper Zero", emptyList()))
        assertEquals(null, Radios.kind("flipperzero", emptyList()))
        // Null kinds are left out of the counts.
        assertEquals(mapOf(RadioKind.HONE to 2), Radios.counts(listOf(RadioKind.HONE, null, RadioKind.HONE)))
    }

    @Test
    fun ledgerTagsDeedsAndGroundDays() {
        // A claim of -40 gives two tags, with the points spent written as positive 40.
        assertEquals(listOf("GROUND_CLAIMED" to 1.0, "POINTS_SPENT" to 40.0), FieldAct.fromLedger("claim", -40.0))
        assertEquals(emptyList<Pair<String, Double>>(), FieldAct.fromLedger("other", 0.0))
        val day = FieldRules.day(noon)
        // Today's cell has two sensors, yesterday's has one, "nope" is another cell, and one entry
        // lies 16 days back.
        val days = mapOf((cell to day) to setOf(Sensor.LIGHT, Sensor.SKY), (cell to day - 1) to setOf(Sensor.AIR),
            ("nope" to day) to setOf(Sensor.AIR), (cell to day - 16) to setOf(Sensor.AIR))
        val met = listOf(Met("light_day", noon, cell, 1, 1, day, setOf(cell)), Met("unknown", noon, cell, 1, 1, day, emptySet()))
        val deeds = fieldDeeds("me", met, days, setOf(cell to day))
        assertEquals(1, deeds.count { it.act == FieldAct.NEW_FIND })
        // The first deed in the cell is dated at the start of its earliest day, 16 days back, plus
        // 18 hours.
        assertEquals((day - 16) * 86_400_000L + 18 * 3_600_000L, deeds.single { it.act == FieldAct.HEX_FIRST && it.cell == cell }.at)
        assertEquals(1, deeds.count { it.act == FieldAct.HEX_COMPLETE })
        val ground = groundDays(days, day)
        // Today scores 50 and yesterday 25, and the entry 16 days back gives no ground.
        assertEquals(setOf(day to 50.0, day - 1 to 25.0), ground.map { it.day to it.y }.toSet())
        assertFalse(ground.any { it.cell == "nope" })
    }
}
