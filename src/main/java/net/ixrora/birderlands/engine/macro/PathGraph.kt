/*
 * Turns polylines into an undirected weighted graph and answers shortest-route queries over it.
 * The constructor interns points through id, adds each segment in both directions, then optionally
 * links dead ends. Route snaps both ends to their nearest nodes and runs a Dijkstra search,
 * rebuilding the path from prev.
 */
package net.ixrora.birderlands.engine.macro

import kotlin.math.roundToLong

/**
 * A walkable path graph built from polyline ways. Points are merged into one
 * node when they match at 1e-7 degree resolution; consecutive points of a way
 * become edges weighted by their distance in meters.
 *
 * When [snapMeters] is positive, each dead end is joined to its nearest other
 * graph node if that node lies within [snapMeters].
 */
class PathGraph(ways: List<List<LL>>, snapMeters: Double = 0.0) {
    val nodes = ArrayList<LL>()
    /**
     * Keys are coordinates scaled by 1e7 and rounded, so 51.50000004 and 51.50000001 share the key
     * 515000000 and become one node.
     */
    private val index = HashMap<Pair<Long, Long>, Int>()
    private val edges = HashMap<Int, MutableList<Pair<Int, Double>>>()

    init {
        for (way in ways) {
            for (i in 0 until way.size - 1) {
                val a = id(way[i])
                val b = id(way[i + 1])
                val d = meters(way[i], way[i + 1])
                // Segments whose ends merge into one node are skipped, but id has already
                // registered that node; nearest passes over such a node while it has no edges.
                if (a == b) continue
                edges.getOrPut(a) { mutableListOf() }.add(b to d)
                edges.getOrPut(b) { mutableListOf() }.add(a to d)
            }
        }
        if (snapMeters > 0.0) {
            // Join each dead end to the nearest node that is not already its neighbour.
            for (dead in edges.filterValues { it.size == 1 }.keys.toList()) {
                val existing = edges[dead].orEmpty().map { it.first }.toSet() + dead
                val (mate, d) = nodes.indices
                    .filter { it !in existing && it in edges }
                    .map { it to meters(nodes[dead], nodes[it]) }
                    .minByOrNull { it.second } ?: continue
                if (d <= snapMeters) {
                    edges.getOrPut(dead) { mutableListOf() }.add(mate to d)
                    edges.getOrPut(mate) { mutableListOf() }.add(dead to d)
                }
            }
        }
    }

    private fun id(p: LL): Int {
        val key = (p.lat * 1e7).roundToLong() to (p.lng * 1e7).roundToLong()
        return index.getOrPut(key) {
            nodes.add(p); nodes.size - 1
        }
    }

    fun nearest(p: LL): Int? = nodes.indices.filter { it in edges }.minByOrNull { meters(nodes[it], p) }

    /** Shortest walkable route [from] → [to], snapped to the graph; null = no way. */
    fun route(from: LL, to: LL): List<LL>? {
        val s = nearest(from) ?: return null
        val g = nearest(to) ?: return null
        val dist = HashMap<Int, Double>()
        dist[s] = 0.0
        val prev = HashMap<Int, Int>()
        val queue = MinHeap()
        queue.add(s to 0.0)
        while (queue.isNotEmpty) {
            val (n, dn) = queue.poll()
            if (n == g) break
            // Skips heap entries left behind after a shorter distance was found.
            if (dn > (dist[n] ?: Double.MAX_VALUE)) continue
            for ((next, w) in edges[n].orEmpty()) {
                val nd = dn + w
                if (nd < (dist[next] ?: Double.MAX_VALUE)) {
                    dist[next] = nd
                    prev[next] = n
                    queue.add(next to nd)
                }
            }
        }
        // An unreachable goal has no prev entry; when start and goal coincide the route is that
        // single node.
        if (g != s && g !in prev) return null
        return generateSequence(g) { prev[it] }.toList().reversed().map { nodes[it] }
    }
}
