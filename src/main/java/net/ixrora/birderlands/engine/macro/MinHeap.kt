/*
 * Keeps pairs in an array-backed binary heap where the children of index p sit at 2p+1 and 2p+2,
 * so index 0 always holds the smallest second value. add sifts the new entry up, while poll moves
 * the last entry to the root and sifts it down.
 */
package net.ixrora.birderlands.engine.macro

/** Tiny binary min-heap over pairs, ordered by the second value. */
internal class MinHeap {
    private val a = ArrayList<Pair<Int, Double>>()
    val isNotEmpty: Boolean get() = a.isNotEmpty()

    fun add(x: Pair<Int, Double>) {
        a.add(x)
        var i = a.size - 1
        while (i > 0) {
            val p = (i - 1) / 2
            // On a tie the sift stops, leaving the parent in place.
            if (a[p].second <= a[i].second) break
            val t = a[i]; a[i] = a[p]; a[p] = t; i = p
        }
    }

    /**
     * Callers must check isNotEmpty first, because a[0] throws on an empty list.
     */
    fun poll(): Pair<Int, Double> {
        val top = a[0]
        val last = a.removeAt(a.size - 1)
        if (a.isNotEmpty()) {
            a[0] = last
            var i = 0
            while (true) {
                val l = 2 * i + 1
                val r = 2 * i + 2
                var m = i
                if (l < a.size && a[l].second < a[m].second) m = l
                if (r < a.size && a[r].second < a[m].second) m = r
                if (m == i) break
                val t = a[i]; a[i] = a[m]; a[m] = t; i = m
            }
        }
        return top
    }
}
