/*
 * Scores one reading against a FieldBook, which carries state between calls. The book keeps, per
 * sensor and cell, the time of the last reading, and per cell and day, the set of sensors seen and
 * whether that day is complete. Each award starts from a base of 5, and parts are added for a
 * first reading, a first reading of the day, rarity and completion.
 */
package net.ixrora.fieldwork.engine

// Given a book and a reading, mutates the book and returns what was earned.
object Score {
    /**
     * A reading counts as rare only when it is empty and comes from the SIGNAL or SKY sensor.
     */
    fun rare(r: Reading) = r.empty && (r.sensor == Sensor.SIGNAL || r.sensor == Sensor.SKY)

    // crowd=true triples every award.
    fun take(book: FieldBook, r: Reading, available: Set<Sensor>, crowd: Boolean): Earned {
        // A reading without a cell gets a flat 5, or 15 with crowd, and leaves the book untouched.
        val cell = r.cell ?: return Earned(FieldRules.BASE * (if (crowd) FieldRules.CROWD_TIMES else 1), FieldRules.BASE, crowd = crowd)

        val last = book.last[Pair(r.sensor, cell)]
        // The same sensor in the same cell within ten minutes earns nothing.
        if (last != null && r.at - last in 0L until FieldRules.REPEAT_MS)
            return Earned(0, repeat = true)

        val day = FieldRules.day(r.at)
        val novel = if (last == null) FieldRules.FRESH_EVER else 0
        val cadence = if (last != null && FieldRules.day(last) == day) 0 else FieldRules.FRESH_TODAY
        val rare = if (this.rare(r)) FieldRules.RARE else 0
        // maxOf keeps the newest time when readings arrive out of order.
        book.last[Pair(r.sensor, cell)] = maxOf(last ?: 0L, r.at)

        var bonus = 0
        val k = Pair(cell, day)
        val seen = book.days.getOrPut(k) { mutableSetOf() }
        seen.add(r.sensor)
        if (available.isNotEmpty() && seen.containsAll(available)) {
            // completed.add returns false when the cell and day are already complete, so the 50
            // bonus is paid once per cell per day.
            if (book.completed.add(Pair(cell, day))) bonus = FieldRules.COMPLETE
        }

        val base = FieldRules.BASE + novel + cadence + rare + bonus
        // For example, the first reading in a cell that is not rare and completes nothing earns 5
        // + 25 + 10 = 40, or 120 with crowd.
        val earned = base * (if (crowd) FieldRules.CROWD_TIMES else 1)
        return Earned(earned, FieldRules.BASE, cadence, novel, rare, bonus, crowd, clearsCell = last == null)
    }
}
