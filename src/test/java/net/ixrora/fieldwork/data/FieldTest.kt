package net.ixrora.fieldwork.data

import android.content.Context
import net.ixrora.fieldwork.engine.Fix
import net.ixrora.fieldwork.engine.Found
import net.ixrora.fieldwork.engine.Reading
import net.ixrora.fieldwork.engine.Sensor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Taking a reading into the field state, keeping it across a restart, and holding it for delivery. */
@RunWith(RobolectricTestRunner::class)
class FieldTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun takeSavesAndLoadsTheBook() {
        val before = Field.totals.value
        val at = 1_700_000_000_000L
        val r = Reading(Sensor.PRESSURE, 1015.0, false, at, "r1", fix = Fix("8928308280fffff", 4, at))
        val (earned, found) = Field.take(ctx, r, setOf(Sensor.PRESSURE, Sensor.SKY), false)
        assertEquals(listOf(Found("p_fair", true, 20)), found)
        val after = Field.totals.value
        assertEquals(before.points + earned.points + 20, after.points)
        assertEquals(before.outbox + 1, after.outbox)
        assertTrue(Field.outboxFile(ctx).readText().endsWith(r.line() + "\n"))
        assertEquals(after.pages, before.pages + (Sensor.PRESSURE to Page(1, 0, 1015.0, 1015.0, 1015.0, emptySet())))
        // A restart reads back the same state, and the book still knows the cell was just read.
        Field.load(ctx)
        assertEquals(after, Field.totals.value)
        assertTrue(Field.take(ctx, r.copy(at = at + 1000), emptySet(), false).first.repeat)
        // With no HONE owner set, nothing is delivered and the outbox is kept.
        assertEquals(0, Field.deliver(ctx) { _, _ -> true })
        assertEquals(after.outbox + 1, Field.totals.value.outbox)
        // A reading taken while the batch is posted stays in the outbox.
        ctx.getSharedPreferences("field", Context.MODE_PRIVATE).edit().putString("hone_owner", "b1")
            .putBoolean("hone_key_registered", true).putString("hone_node", "http://node").commit()
        val late = r.copy(at = at + 2000, relay = "r2")
        assertEquals(2, Field.deliver(ctx) { _, _ -> Field.take(ctx, late, emptySet(), false); true })
        assertEquals(late.line() + "\n", Field.outboxFile(ctx).readText())
    }
}
