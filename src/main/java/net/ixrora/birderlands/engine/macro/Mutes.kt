/*
 * Checks and applies residency mutes on a PatchState, building each result with copy instead of
 * changing the input. askRefusal tests the proof hash, its dates, the cell's rejoin locks and any
 * standing lease mute. approve runs the same checks and the residency days, then drops the cell's
 * patch and battle and returns refund entries beside the new state. unmute retires a mute into a
 * lock for its holder, and expire drops mutes whose term has ended.
 */
package net.ixrora.birderlands.engine.macro

import net.ixrora.birderlands.engine.KitNumbers
import net.ixrora.birderlands.engine.KitRules

/**
 * Residency mutes: asks backed by a proof hash, approved mutes, unmutes into a rejoin cooldown,
 * and expiry. While a lease mute stands, only its tenant holder can be followed by a non-tenant ask.
 */
object Mutes {

    /**
     * A proof hash must be exactly 64 lowercase hex characters, so an uppercase hash is refused.
     */
    private val hex64 = Regex("[0-9a-f]{64}")

    /** Why this ask is refused, or null when it may be approved. */
    fun askRefusal(
        s: PatchState,
        a: MuteAsk,
        today: Long,
        r: KitNumbers = KitRules(),
    ): String? {
        if (!hex64.matches(a.proofSha256)) return "proof"
        // The first failing check's code is returned, so a proof dated after today is refused
        // before its age is looked at.
        if (a.issued > today) return "proof_date"
        // A lease ending today still passes, while a leaseEnd of today-1 gives lease_ended.
        if (a.proof.tenant && (a.leaseEnd == null || a.leaseEnd < today)) return "lease_ended"
        // Owner proofs age out: with a max age of 90 days, a proof issued on today-91 is refused.
        if (!a.proof.tenant && today - a.issued > r.pt.muteProofMaxAgeDays) return "proof_old"
        // A lock still blocks on its own until day, since the test is today <= until.
        if (s.muteLocks.any { it.cell == a.cell && it.player == a.player && today <= it.until })
            return "cooldown"
        return blockedBy(s, a, today)
    }

    private fun blockedBy(s: PatchState, a: MuteAsk, today: Long): String? {
        val mute = s.muted[a.cell] ?: return null
        // A lease mute whose term has not ended blocks non-tenant asks from anyone except its
        // holder, while a lease ask is never blocked here.
        return if (mute.proof.tenant && !a.proof.tenant && mute.until >= today
            && mute.holder != a.player
        ) "tenant_decides" else null
    }

    /** Approve a mute once residency is met: the patch's stake and any battle burns are refunded. */
    fun approve(
        s: PatchState,
        a: MuteAsk,
        presentDays: Int,
        today: Long,
        r: KitNumbers = KitRules(),
    ): Pair<PatchState, List<Entry>>? {
        if (askRefusal(s, a, today, r) != null) return null
        // Too few residency days also yields null, with no reason code.
        if (presentDays < r.pt.muteResidentDays) return null
        val refunds = mutableListOf<Entry>()
        val patch = s.patches[a.cell]
        if (patch != null) {
            // Refunds are made only for positive amounts, and the keeper gets the stake and the
            // keeper's burn as separate entries.
            if (patch.stake > 0) refunds += Entry(patch.keeper, patch.stake, "muted_refund", a.cell)
            val duel = s.battles[a.cell]
            if (duel != null) {
                if (duel.burnKeeper > 0) refunds += Entry(patch.keeper, duel.burnKeeper, "muted_refund", a.cell)
                if (duel.burnChallenger > 0)
                    refunds += Entry(duel.challenger, duel.burnChallenger, "muted_refund", a.cell)
            }
        }
        // askRefusal has already refused a lease ask with a null leaseEnd, so the !! holds, and
        // owner mutes run a fixed number of days from today.
        val until = if (a.proof.tenant) a.leaseEnd!! else today + r.pt.muteOwnerDays
        // Any earlier mute on the cell is replaced.
        val next = s.copy(
            patches = s.patches - a.cell,
            battles = s.battles - a.cell,
            muted = s.muted + (a.cell to Mute(a.cell, a.player, a.proof, until, today)),
        )
        return next to refunds
    }

    /** Unmute: the holder retires the mute, into a rejoin cooldown. */
    fun unmute(
        s: PatchState,
        player: String,
        cell: String,
        today: Long,
        r: KitNumbers = KitRules(),
    ): PatchState? {
        val mute = s.muted[cell] ?: return null
        if (mute.holder != player) return null
        return s.copy(
            muted = s.muted - cell,
            muteLocks = s.muteLocks.filter { it.until >= today } +
                Lock(cell, player, today + r.pt.muteRejoinCooldownDays),
        )
    }

    /** Whether an owner mute is within the notice window; lease mutes never fall due. */
    fun renewDue(m: Mute, today: Long, r: KitNumbers = KitRules()): Boolean =
        !m.proof.tenant && m.until - today <= r.pt.muteNoticeDays

    /** Drops mutes whose term has ended. */
    fun expire(s: PatchState, today: Long): PatchState {
        // Returns the input unchanged when no mute has ended, and a mute whose until equals today
        // still stands.
        if (s.muted.values.all { it.until >= today }) return s
        return s.copy(muted = s.muted.filterValues { it.until >= today })
    }
}
