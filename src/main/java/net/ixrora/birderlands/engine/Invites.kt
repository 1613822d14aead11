/*
 * Builds invite link text, lists the credits an adult's activation pays up the invite chain via a
 * caller-supplied lookup, and coarsens a grid cell to a Hone's ServerCell through res and
 * Grid.parent; numbers come from a KitNumbers, a fresh KitRules by default.
 */
package net.ixrora.birderlands.engine

import kotlin.math.pow
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.engine.macro.Scale

/** The bootstrap root account: it has no member record and is never looked up. */
const val ROOT = "founder"

/** True only for the adult age band. */
fun AgeBand.adult() = this == AgeBand.ADULT

/** The link text shared for an invite: a header, then the account, the hone and the time, one per line. */
fun linkText(account: String, hone: String, time: Long) = buildString {
    append("BL-HONE\n")
    append(account).append('\n')
    append(hone).append('\n')
    append(time)
}

/** Adults only -- a kid never redeems a code. */
fun canRedeem(age: AgeBand) = age.adult()

/**
 * The credit lines paid when [invitee] activates. Nothing pays unless the invitee is an adult with an
 * inviter. The direct line pays the inviter if it is [ROOT] or an adult member. Each further step up the
 * invite chain, up to [KitNumbers.downlineDepth], pays [Downline.beneficiary] the direct credit scaled by
 * [KitNumbers.downlineShare] once per step. The walk stops at the root, at an unknown member, or on a cycle.
 */
fun activationCredits(
    invitee: Member,
    lookup: (String) -> Member?,
    r: KitNumbers = KitRules(),
    d: Downline = Downline(),
): List<CreditLine> {
    if (!invitee.age.adult()) return emptyList()
    val inviter = invitee.inviter ?: return emptyList()
    val out = mutableListOf<CreditLine>()
    // The root has no member record, so it is never passed to lookup; direct stays null for it,
    // which also leaves the downline walk empty.
    val direct = if (inviter == ROOT) null else lookup(inviter)
    if (inviter == ROOT || direct?.age?.adult() == true) {
        out += CreditLine(inviter, r.inviteDirectCredit, "direct", invitee.id)
    }
    var at = direct?.inviter
    // Ids already on the chain, so a cycle ends the walk.
    val seen = hashSetOf(invitee.id, inviter)
    var n = 1
    // seen.add returns false for an id already met, which ends the walk on a cycle. Example: if
    // the direct credit were 10 and the share 0.5, step 1 pays 5 and step 2 pays 2.5.
    while (at != null && n <= r.downlineDepth && seen.add(at)) {
        out += CreditLine(d.beneficiary(invitee), r.inviteDirectCredit * r.downlineShare.pow(n), "downline-$n", invitee.id)
        // An unknown id or the root gives null, which ends the loop.
        at = if (at != ROOT) lookup(at)?.inviter else null
        n += 1
    }
    return out
}

// --- HONE ServerCell resolution ---

fun Scale.res(r: KitNumbers = KitRules()) = when (this) {
    Scale.CELL -> Grid.TACTICAL
    Scale.TOWN -> r.originalTownRes
    Scale.COUNTY -> r.originalAreaRes
    Scale.REGION -> 3
}

/**
 * The ServerCell a Hone gathers in: [cell] coarsened to the coarser of [scale] and, on home WiFi,
 * the town scale -- and never finer than [KitNumbers.serverCellRes].
 */
fun serverCell(
    cell: String,
    scale: Scale,
    homeWifi: Boolean = false,
    r: KitNumbers = KitRules(),
): String {
    // maxOf compares Scale constants by declaration order; on home WiFi a CELL scale is lifted to
    // TOWN.
    val coarsest = maxOf(scale, if (homeWifi) Scale.TOWN else Scale.CELL)
    // Lower resolution numbers are coarser (REGION 3, CELL 9), so minOf keeps the coarser of the
    // cap and the scale's resolution.
    val target = minOf(r.serverCellRes, coarsest.res(r))
    return Grid.parent(cell, target)
}

/** True if [cell] is a valid grid cell no finer than [KitNumbers.serverCellRes]. */
fun serverCellOk(cell: String, r: KitNumbers = KitRules()): Boolean {
    // Invalid or unparseable cells fail the check.
    val f = finest(cell) ?: return false
    return f <= r.serverCellRes
}

/** The resolution of [cell], or null if it is not a valid cell. */
fun finest(cell: String): Int? = runCatching { if (Grid.valid(cell)) Grid.res(cell) else null }.getOrNull()
