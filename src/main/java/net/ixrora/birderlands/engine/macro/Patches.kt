/*
 * Applies player actions on map cells to an immutable PatchState and returns the new state
 * together with Entry records that carry signed point amounts. Player balances are never changed
 * here; callers apply the entries. The refusal checks (claimRefusal, challengeRefusal) hold the
 * legality rules, and the matching actions (claim, challenge) do not repeat them, so a caller must
 * get null from the check first. All of these functions share one per-cell keying across patches,
 * battles, muted, locks and reopens. settle runs once per day in four fixed steps: resolve
 * battles, pay income and decay value, pay calls, then sweep old locks and reopens.
 */
package net.ixrora.birderlands.engine.macro

import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import net.ixrora.birderlands.engine.KitNumbers
import net.ixrora.birderlands.engine.KitRules

/**
 * The patch layer: claiming cells, building walls, battles over cells and the
 * daily settlement.
 *
 * Pure functions: state in, state out. The input patch state is never changed.
 * Every threshold, timer and factor is read from KitNumbers.pt.
 */
object Patches {

    /** The daily strength score of one cell's yardage, via the active strength source. */
    fun dayScore(yardage: Double, r: KitNumbers = KitRules()): Double =
        r.strength.dayScore(yardage)

    /** Yardage per day for this (player, cell) over the last patchWindowDays, in order of first appearance. */
    private fun window(days: List<CellDay>, player: String, cell: String, today: Long,
                       r: KitNumbers): Map<Long, Double> {
        // Yardage is summed per day, so several records on one day count once toward daysIn.
        // Records with zero or negative yardage are skipped, so a day with only such records does
        // not count.
        val out = linkedMapOf<Long, Double>()
        for (x in days) {
            if (x.player != player || x.cell != cell) continue
            // The window is inclusive at both ends: with patchWindowDays 7 and today 100, only
            // days 94 to 100 are kept.
            if (x.day < today - r.pt.patchWindowDays + 1 || x.day > today) continue
            if (x.yardage > 0) out[x.day] = (out[x.day] ?: 0.0) + x.yardage
        }
        return out
    }

    /** Strength of a player on a cell, over the player's whole history on the
     *  cell up to today, as scored by the strength source. */
    fun strength(days: List<CellDay>, player: String, cell: String, today: Long,
                 r: KitNumbers = KitRules()): Double {
        // Unlike window there is no lower bound, so every day up to today counts. The check
        // !(yardage > 0) also drops NaN, because any comparison with NaN is false.
        val byDay = linkedMapOf<Long, Double>()
        for (x in days) {
            if (x.player != player || x.cell != cell) continue
            if (x.day > today || !(x.yardage > 0)) continue
            byDay[x.day] = (byDay[x.day] ?: 0.0) + x.yardage
        }
        // The map keeps days in order of first appearance in the input, not sorted by day.
        return r.strength.strength(byDay, today)
    }

    /** Days with yardage on the cell in the rolling window. */
    fun daysIn(days: List<CellDay>, player: String, cell: String, today: Long,
               r: KitNumbers = KitRules()): Int = window(days, player, cell, today, r).size

    /** Multiplier bought by burned points: logarithmic in the burn, capped at patchBoostMax. */
    fun boost(burned: Double, r: KitNumbers = KitRules()): Double =
        min(r.pt.patchBoostMax,
            1 + r.pt.patchBoostPer * ln(max(0.0, burned) / r.pt.patchBoostUnit + 1) / ln(2.0))

    /** How many patches a player holds. */
    fun held(s: PatchState, player: String): Int = s.patches.values.count { it.keeper == player }

    /** How many distinct other players had yardage on this cell in the window. */
    fun rivals(days: List<CellDay>, player: String, cell: String, today: Long,
               r: KitNumbers = KitRules()): Int =
        days.filter {
            // Same inclusive window as window(). Players are collected into a set, so a rival with
            // many records counts once.
            it.cell == cell && it.player != player && it.yardage > 0
                && it.day >= today - r.pt.patchWindowDays + 1 && it.day <= today
        }.mapTo(mutableSetOf()) { it.player }.size

    /** Whether the patch is still within its bolster period. */
    fun bolstered(p: Patch, today: Long): Boolean = p.bolsteredUntil >= today

    /** Ends the bolster: while still bolstered, the remaining share of
     *  patchBolsterCost (by days left out of patchBolsterDays, at most all of it)
     *  is added to the palisade. */
    fun wallsFromBolster(p: Patch, today: Long, r: KitNumbers = KitRules()): Patch {
        // Outside the bolster period the marker is only cleared to -1 and no palisade is added.
        if (!bolstered(p, today)) return p.copy(bolsteredUntil = -1L)
        // The +1 counts today as a remaining day: bolsteredUntil 10 and today 8 give 3 days left.
        // With patchBolsterDays 5 that adds 3/5 of patchBolsterCost.
        val left = (p.bolsteredUntil - today + 1).toDouble()
        return p.copy(bolsteredUntil = -1L,
            palisade = p.palisade + r.pt.patchBolsterCost * min(1.0, left / r.pt.patchBolsterDays))
    }

    // ── WALLS ────────────────────────────────────────────────────────────
    /** The keeper spends points on palisade, or on stone at wallStonePrice per
     *  unit, limited to wallStoneDailyMax units a day. Null when not allowed. */
    fun buildWalls(s: PatchState, player: String, cell: String, amount: Double,
                   stone: Boolean, balance: Double, today: Long,
                   r: KitNumbers = KitRules()): Pair<PatchState, Entry>? {
        val patch = s.patches[cell] ?: return null
        // Only the keeper of a settled (not pending), unmuted patch may build.
        if (patch.keeper != player || patch.pending || s.muted.containsKey(cell)) return null
        if (amount <= 0 || balance <= 0) return null
        // The spend is capped at the balance, but the balance is not reduced here; the returned
        // entry carries the charge.
        val spend = min(amount, balance)
        if (!stone) {
            // Palisade is bought one for one with points and has no daily limit.
            val built = patch.copy(palisade = patch.palisade + spend, tended = today)
            return s.copy(patches = s.patches + (cell to built)) to Entry(player, -spend, "wall_palisade", cell)
        }
        // the daily stone count restarts on a new day
        val stoneToday = if (patch.stoneDay == today) patch.stoneToday else 0.0
        // Worked example: price 10, daily max 5, 3 already bought today, spend 40 gives min(4, 2)
        // = 2 blocks. Blocks are Doubles, so fractional amounts are possible.
        val blocks = min(spend / r.pt.wallStonePrice, r.pt.wallStoneDailyMax - stoneToday)
        // Null once today's stone limit is used up.
        if (blocks <= 0) return null
        val built = patch.copy(
            stone = patch.stone + blocks,
            tended = today,
            stoneDay = today,
            stoneToday = stoneToday + blocks,
        )
        // Only the blocks actually bought are charged (2 × 10 = 20 in the example above), not the
        // whole amount offered.
        return s.copy(patches = s.patches + (cell to built)) to
            Entry(player, -blocks * r.pt.wallStonePrice, "wall_stone", cell)
    }

    // ── CLAIM ────────────────────────────────────────────────────────────
    /** Is a claim legal right now, and why not. Null = legal. Order: muted,
     *  pending/taken, reopens, locked, need_days, not_enough_points. */
    fun claimRefusal(
        s: PatchState, days: List<CellDay>, player: String, cell: String,
        stake: Double, balance: Double, today: Long, r: KitNumbers = KitRules(),
    ): String? = when {
        // Checks run in order and the first match wins, so a muted cell reports "muted" even when
        // it also has a patch.
        s.muted.containsKey(cell) -> "muted"
        // "pending" only for someone else's pending patch. The pending keeper, and anyone facing a
        // settled patch, get "taken".
        s.patches.containsKey(cell) -> if (s.patches.getValue(cell).pending && s.patches.getValue(cell).keeper != player) "pending" else "taken"
        (s.reopens[cell] ?: Long.MIN_VALUE) > today -> "reopens"
        // A lock applies through its until day, inclusive. This matches the sweep in settle, which
        // keeps locks while until >= day.
        s.locks.any { it.cell == cell && it.player == player && today <= it.until } -> "locked"
        // A claim needs at least one day with yardage on the cell inside the window.
        daysIn(days, player, cell, today, r) < 1 -> "need_days"
        // The balance is compared with patchClaimCost, which is the amount claim charges.
        r.pt.patchClaimCost > balance -> "not_enough_points"
        else -> null
    }

    /**
     * Creates the patch with no checks and overwrites anything already stored for the cell, so
     * claimRefusal must have returned null first. The stake is always patchClaimCost.
     */
    fun claim(s: PatchState, player: String, cell: String, stake: Double,
              visibility: Visibility, today: Long, r: KitNumbers = KitRules(),
              pendingUntil: Long = 0): Pair<PatchState, Entry> {
        val pt = r.pt
        val patch = Patch(
            cell = cell, keeper = player,
            // the claim costs patchClaimCost, which becomes the patch's stake
            stake = r.pt.patchClaimCost,
            visibility = visibility, since = today,
            settledFrom = today + pt.patchSettleInDays,
            pendingUntil = pendingUntil,
        )
        // Any pending reopen for the cell is cleared, since the cell is held again.
        val s2 = s.copy(patches = s.patches + (cell to patch), reopens = s.reopens - cell)
        return s2 to Entry(player, -r.pt.patchClaimCost, "claim", cell)
    }

    /** Is a challenge legal right now, and why not. Null = legal.
     *  [longOne] selects the long battle, which also charges patchLongBattleFee. */
    fun challengeRefusal(
        s: PatchState, days: List<CellDay>, player: String, cell: String,
        burn: Double, balance: Double, today: Long,
        r: KitNumbers = KitRules(), longOne: Boolean = false,
    ): String? {
        if (s.muted.containsKey(cell)) return "muted"
        // A cell without a patch cannot be challenged and reports "wild".
        val target = s.patches[cell] ?: return "wild"
        return when {
            target.keeper == player -> "yours"
            target.pending -> "pending"
            s.battles.containsKey(cell) -> "battle_on"
            // A new patch cannot be challenged before its settledFrom day, which claim sets
            // patchSettleInDays after the claim.
            today < target.settledFrom -> "settling_in"
            s.locks.any { it.cell == cell && it.player == player && today <= it.until } -> "locked"
            // Challenging needs patchChallengeDays days of yardage in the window, which may be
            // more than the single day a claim needs.
            daysIn(days, player, cell, today, r) < r.pt.patchChallengeDays -> "need_days"
            burn < r.pt.patchMinBurn -> "burn_too_low"
            // the long battle fee and the burn must both be covered
            (if (longOne) r.pt.patchLongBattleFee else 0.0) + burn > balance -> "not_enough_points"
            else -> null
        }
    }

    /** Opens a battle on the cell; [longOne] uses patchLongBattleDays and charges patchLongBattleFee. */
    fun challenge(s: PatchState, player: String, cell: String, burn: Double,
                  today: Long, longOne: Boolean = false,
                  r: KitNumbers = KitRules()): Pair<PatchState, List<Entry>> {
        // The battle length is fixed when it opens. settle resolves it on day start + days - 1.
        val days = if (longOne) r.pt.patchLongBattleDays else r.pt.patchBattleDays
        val battle = Battle(
            cell = cell, challenger = player, start = today, burnChallenger = burn, days = days, long = longOne,
        )
        val burnEntries = listOf(Entry(player, -burn, "battle_burn", cell))
        val feeEntries = if (longOne) listOf(Entry(player, -r.pt.patchLongBattleFee, "long_battle_fee", cell))
                         else emptyList()
        // The burn entry always comes first, followed by the fee entry for a long battle. Any
        // battle already open on the cell is replaced, so challengeRefusal's "battle_on" check
        // must run first.
        return s.copy(battles = s.battles + (cell to battle)) to burnEntries + feeEntries
    }

    /** A teammate spends points on the keeper's side of an open battle.
     *  Null unless allowed. */
    fun fortify(s: PatchState, player: String, cell: String, amount: Double,
                teammate: Boolean, r: KitNumbers = KitRules(),
                weight: Double = 1.0): Pair<PatchState, Entry>? {
        val battle = s.battles[cell] ?: return null
        // Fortifying needs both an open battle and a patch on the cell.
        s.patches[cell] ?: return null
        if (!teammate) return null
        // The keeper and the challenger add points through addBurn instead. They can never appear
        // in the fortifier tally.
        if (player == s.patches.getValue(cell).keeper || player == battle.challenger) return null
        if (amount < r.pt.patchMinBurn || cell in s.muted) return null

        // the keeper's burn is credited with the weighted amount, the fortifier's tally with the full amount
        val credited = amount * weight
        val fort = battle.copy(
            burnKeeper = battle.burnKeeper + credited,
            fortifiers = battle.fortifiers + (player to (battle.fortifiers[player] ?: 0.0) + amount),
        )
        return s.copy(battles = s.battles + (cell to fort)) to Entry(player, -amount, "fortify", cell)
    }

    /** The last day the keeper may answer a long battle. */
    fun answerBy(start: Long, r: KitNumbers = KitRules()): Long = start + r.pt.patchAnswerDays

    /** The keeper's reply to a long battle: defend or decline. */
    fun answer(s: PatchState, player: String, cell: String, defend: Boolean,
               today: Long, r: KitNumbers = KitRules()): PatchState? {
        val battle = s.battles[cell] ?: return null
        val patch = s.patches[cell] ?: return null
        if (patch.keeper != player) return null         // only the keeper answers
        if (!battle.long) return null                   // only long battles are answered
        if (battle.answer != null) return null          // already answered
        if (today > answerBy(battle.start, r)) return null // the deadline passed
        // settle reads "decline" as a retreat. A "defend" answer lets the battle run its full
        // length.
        val next = battle.copy(answer = if (defend) "defend" else "decline")
        return s.copy(battles = s.battles + (cell to next))
    }

    /** Is a long battle still waiting for the keeper's answer. */
    fun awaitingAnswer(b: Battle, today: Long, r: KitNumbers = KitRules()): Boolean =
        b.long && b.answer == null && today <= answerBy(b.start, r)

    // ── BURN mid-battle ───────────────────────────────────────────────────
    fun addBurn(s: PatchState, player: String, cell: String,
                amount: Double): Pair<PatchState, Entry>? {
        val battle = s.battles[cell] ?: return null
        val patch = s.patches[cell] ?: return null
        if (amount <= 0) return null
        // Only the two sides may add burn. Unlike fortify there is no minimum and no mute check:
        // any positive amount is accepted.
        val next = when (player) {
            patch.keeper -> battle.copy(burnKeeper = battle.burnKeeper + amount)
            battle.challenger -> battle.copy(burnChallenger = battle.burnChallenger + amount)
            else -> return null
        }
        return s.copy(battles = s.battles + (cell to next)) to Entry(player, -amount, "battle_burn", cell)
    }

    // ── RELEASE (never mid-battle) ───────────────────────────────────────
    fun release(s: PatchState, player: String, cell: String): Pair<PatchState, Entry>? {
        val patch = s.patches[cell] ?: return null
        if (patch.keeper != player) return null
        // A patch cannot be released while a battle is open on it.
        if (s.battles.containsKey(cell)) return null
        // No lock or reopen is set, so the cell is wild at once. The entry carries zero points.
        val s2 = s.copy(patches = s.patches - cell)
        return s2 to Entry(player, 0.0, "release", cell)
    }

    // ── SET VISIBILITY (never during a battle) ───────────────────────────
    fun setVisibility(s: PatchState, player: String, cell: String,
                      v: Visibility): PatchState? {
        val patch = s.patches[cell] ?: return null
        if (patch.keeper != player) return null
        // Visibility is frozen while a battle is open.
        if (s.battles.containsKey(cell)) return null
        return s.copy(patches = s.patches + (cell to patch.copy(visibility = v)))
    }

    // ── SETTLE — the daily verdict ────────────────────────────────────────
    /** What each fortifier gets back when the keeper holds: the amount spent
     *  plus a share of patchFortifyShare of the challenger's burn, in proportion
     *  to the amount spent, capped at patchFortifyMaxGain times the amount. */
    fun fortifyRewards(b: Battle, r: KitNumbers = KitRules()): Map<String, Double> {
        // Sum of fortifier spending. If it is zero or there are no fortifiers, no rewards are
        // paid.
        val burned = b.fortifiers.values.sum()
        if (burned <= 0) return emptyMap()
        // Worked example: challenger burn 200 and share 0.5 give a pool of 100. Fortifiers A (30)
        // and B (10) have 40 in total. With patchFortifyMaxGain 1, A gets 30 + min(30, 75) = 60
        // and B gets 10 + min(10, 25) = 20.
        val pool = b.burnChallenger * r.pt.patchFortifyShare
        return b.fortifiers.mapValues { (_, spent) ->
            spent + min(r.pt.patchFortifyMaxGain * spent, (pool * spent) / burned)
        }
    }

    /** The keeper's strength on the cell, never below patchPowerFloor. */
    fun keeperStrength(days: List<CellDay>, keeper: String, cell: String, today: Long,
                       r: KitNumbers = KitRules()): Double =
        max(r.pt.patchPowerFloor, strength(days, keeper, cell, today, r))

    /** The power of one side: strength on this cell × the burn boost.
     *  [keeper] reads the floored keeper strength. */
    fun power(s: PatchState, days: List<CellDay>, player: String, cell: String,
              burned: Double, keeper: Boolean, day: Long,
              r: KitNumbers = KitRules()): Double {
        // The keeper's strength is floored at patchPowerFloor; the challenger's is not.
        val raw = if (keeper) keeperStrength(days, player, cell, day, r)
                  else strength(days, player, cell, day, r)
        // Worked example: strength 4 with a boost of 1.5 gives 6. A challenger holding no patch,
        // with patchFreshFeathers 0.8, ends at 4.8. held counts patches in the state passed in.
        val base = raw * boost(burned, r)
        // a challenger holding no patch is scaled by patchFreshFeathers
        return if (keeper || held(s, player) > 0) base
               else base * r.pt.patchFreshFeathers
    }

    /** The challenger's margin over the walls decides: no margin -> hold;
     *  margin within tieBand of the larger of margin and keeper power -> tie;
     *  margin above keeper power -> take; otherwise hold. */
    fun outcome(challenger: Double, walls: Double, keeper: Double,
                tieBand: Double): String =
        when {
            // The tie test runs before the take test, so a margin slightly below keeper power is a
            // tie, not a hold. Worked example: challenger 120, walls 20, keeper 90, tieBand 0.1
            // gives margin 100 and m = 100. Since |100 - 90| = 10 ≤ 10, the result is a tie. With
            // keeper 80 the difference 20 exceeds 10 and 100 > 80, so the result is take.
            challenger - walls <= 0 -> "hold"
            (max(challenger - walls, keeper).let { m -> m > 0 && abs(challenger - walls - keeper) <= tieBand * m }) -> "tie"
            (challenger - walls > keeper) -> "take"
            else -> "hold"
        }

    /** Daily settlement. Resolves finished battles, pays income, decays value,
     *  pays calls to [contenders], sweeps expired locks and reopens.
     *  [incomeBoost] scales each keeper's income; missing = 1. */
    fun settle(s0: PatchState, days: List<CellDay>, day: Long,
               balances: Map<String, Double>, contenders: Set<String>,
               r: KitNumbers = KitRules(), tieBand: Double = r.pt.patchTieBand,
               incomeBoost: Map<String, Double> = emptyMap()): Pair<PatchState, List<Entry>> {
        // s0 is not changed. s is rebuilt after each step, and later steps read the updated s.
        val pt = r.pt
        var s = Mutes.expire(s0, day)
        val shifts = mutableListOf<Entry>()
        val affected = hashSetOf<String>() // cells whose battle was resolved today skip the decay

        // 1. Battles that ended.
        for (b in s.battles.values.toList()) {
            // Each battle is looked up against the current s, so a patch replaced earlier in this
            // loop is the one seen.
            val patch = s.patches[b.cell]
            // A battle whose cell has no patch is dropped without any entries.
            if (patch == null) {
                s = s.copy(battles = s.battles - b.cell)
                continue
            }
            // a declined or unanswered long battle is a retreat: the challenger takes the cell
            val retreat = b.long && (b.answer == "decline"
                || (b.answer == null && day >= answerBy(b.start, r)))
            // Worked example: start 10 and days 3 resolve on day 12. A retreat resolves as soon as
            // it is detected, even before that day.
            if (!retreat && day < b.start + b.days - 1) continue   // battle still running
            // Powers are computed on the state without this battle, but the patch is still
            // present, so a challenger's other patches still count in held.
            val s2 = s.copy(battles = s.battles - b.cell)
            affected += b.cell
            val cp = power(s2, days, b.challenger, patch.cell, b.burnChallenger, false, day, r)
            // keeperBoost scales only the keeper's side, after the floor and the burn boost.
            val dp = power(s2, days, patch.keeper, patch.cell, b.burnKeeper, true, day, r) * b.keeperBoost
            // A retreat skips the power comparison, so the walls play no part in it.
            val result = if (retreat) "take" else outcome(cp, patch.walls, dp, tieBand)
            when (result) {
                "tie" -> {
                    // the cell is freed and reopens the next day; fortifiers are refunded
                    s = s2.copy(patches = s2.patches - patch.cell,
                        reopens = s2.reopens + (patch.cell to day + 1))
                    // These zero-point entries survive the final filter, because "tie" is in its
                    // allow-list.
                    shifts += Entry(patch.keeper, 0.0, "tie", patch.cell)
                    shifts += Entry(b.challenger, 0.0, "tie", patch.cell)
                    // On a tie each fortifier gets back exactly what they spent, with no reward.
                    for ((who, spent) in b.fortifiers)
                        shifts += Entry(who, spent, "fortify_back", patch.cell)
                }
                "take" -> {
                    // the new stake is patchClaimCost, capped at the challenger's balance
                    val new = min(pt.patchClaimCost, balances[b.challenger] ?: 0.0).coerceAtLeast(0.0)
                    // Worked example: claim cost 50 and challenger balance 30 give a stake of 30
                    // and an entry of -30. With no balance the stake is 0 and no entry is made.
                    if (new > 0) shifts += Entry(b.challenger, -new, "takeover_stake", patch.cell)
                    // On a retreat the old keeper gets back the stake less the patchRetreatBurn
                    // share: stake 50 with burn 0.2 returns 40.
                    shifts += if (retreat) Entry(patch.keeper, patch.stake * (1 - pt.patchRetreatBurn), "retreated", patch.cell)
                    else Entry(patch.keeper, 0.0, "lost_patch", patch.cell)

                    // A fresh Patch replaces the old one, so walls and other fields are not
                    // carried over. The old keeper is locked out of the cell until day +
                    // patchLockDays.
                    s = s2.copy(
                        patches = s2.patches + (patch.cell to Patch(
                            cell = patch.cell, keeper = b.challenger, stake = new,
                            visibility = patch.visibility, since = day,
                            settledFrom = day + 1 + pt.patchSettleInDays,
                        )),
                        locks = s2.locks + Lock(patch.cell, patch.keeper, day + pt.patchLockDays),
                    )
                    // Fortifiers are refunded on a retreat and lose their spending when the cell
                    // is taken in battle.
                    for ((who, spent) in b.fortifiers) {
                        if (retreat) shifts += Entry(who, spent, "fortify_back", patch.cell)
                        else shifts += Entry(who, 0.0, "fortify_lost", patch.cell)
                    }
                }
                else -> {
                    // the keeper holds: fortifiers are rewarded, the challenger's
                    // power wears down the palisade first, then the stone
                    shifts += Entry(b.challenger, 0.0, "battle_lost", patch.cell)
                    // Each reward already includes the fortifier's own spending, as computed by
                    // fortifyRewards.
                    for ((who, spent) in fortifyRewards(b, r))
                        shifts += Entry(who, spent, "fortify_held", patch.cell)
                    // Worked example: cp 70 against palisade 50 and stone 40 removes all 50
                    // palisade and 20 stone. If cp is below the palisade, the stone is untouched.
                    val palisadeWorn = min(patch.palisade, cp)
                    val stoneWorn = min(patch.stone, cp - palisadeWorn)
                    // A held patch's value is reset to 1.0, and the challenger is locked out until
                    // day + patchLockDays.
                    s = s2.copy(
                        patches = s2.patches + (patch.cell to patch.copy(
                            value = 1.0,
                            palisade = patch.palisade - palisadeWorn,
                            stone = patch.stone - stoneWorn,
                        )),
                        locks = s2.locks + Lock(patch.cell, b.challenger, day + pt.patchLockDays),
                    )
                }
            }
        }

        // 2. Income and value decay for every remaining patch.
        for (patch in s.patches.values.toList()) {
            // Income is paid before the affected check, so cells resolved today also pay. Worked
            // example: patchIncome 10, value 0.5, visibility pay 1.2 and no boost give 6.
            shifts += Entry(patch.keeper,
                pt.patchIncome * patch.value * patch.visibility.pay * (incomeBoost[patch.keeper] ?: 1.0),
                "income", patch.cell)
            // other players on the cell within the window switch to the shared half-life
            val halfLife = if (days.any {
                    it.cell == patch.cell && it.player != patch.keeper && it.yardage > 0 &&
                        it.day >= day - pt.patchWindowDays + 1 && it.day <= day
                })
                    pt.patchHalfLifeShared
                else pt.patchHalfLifeAlone
            // Cells whose battle resolved today skip decay, so a held patch keeps its reset value
            // of 1.0 for today.
            if (patch.cell in affected) continue
            // Each day multiplies value by 0.5^(1/halfLife), so value halves every halfLife days:
            // a half-life of 2 gives about 0.707 per day. The result never drops below
            // patchValueFloor.
            s = s.copy(patches = s.patches + (patch.cell to patch.copy(
                value = max(pt.patchValueFloor, 0.5.pow(1 / halfLife) * patch.value),
            )))
        }

        // 3. Calls: today's yardage of each contender, scored per cell, divided by patchCallPointsDiv.
        val landers = days.filter {
            // Only today's positive yardage from contenders counts toward calls.
            it.day == day && it.player in contenders && it.yardage > 0
        }.groupBy { it.player }
        for ((player, d) in landers) {
            // Yardage is summed per cell before scoring, so dayScore sees one total per cell, and
            // the cell scores are then added together.
            val capped = d.groupBy { it.cell }.values
                .sumOf { dayScore(it.sumOf { x -> x.yardage }, r) }
            val calls = capped / pt.patchCallPointsDiv
            // A player whose scores sum to zero or less gets no calls entry.
            if (calls > 0) shifts += Entry(player, calls, "calls")
        }

        // 4. Drop expired locks and reopens.
        val locks = s.locks.filter { it.until >= day }
        // A reopen set by a tie for day + 1 survives today's sweep. claimRefusal then allows the
        // claim from that day, and the entry is swept on that day's settle.
        val reopens = s.reopens.filter { it.value > day }
        s = s.copy(locks = locks, reopens = reopens)

        // zero-point entries are dropped, except the outcomes players must be told about
        val visible = shifts.filter { pay ->
            pay.points != 0.0 || pay.why in setOf("lost_patch", "battle_lost", "retreated", "fortify_lost", "tie")
        }
        // The returned state has the battles, patches, locks and reopens updated in steps 1 to 4.
        return s to visible
    }

    // ── PER-PLAYER VISIBILITY ────────────────────────────────────────────
    /** What a viewer sees for a cell. Rules, in order:
     *   • a muted cell shows MUTED to everyone;
     *   • no patch shows WILD;
     *   • the keeper sees MINE;
     *   • PUBLIC — FRIEND if the keeper is a friend, else DARK;
     *   • FRIENDS — FRIEND if the keeper is a friend, else TAKEN with
     *     patchClaimDays or more days in the window, else WILD;
     *   • ONLY_ME — TAKEN with patchClaimDays or more days in the window, else WILD. */
    fun seen(s: PatchState, days: List<CellDay>, viewer: String, cell: String,
             today: Long, friends: Set<String>, r: KitNumbers = KitRules()): Seen {
        if (s.muted.containsKey(cell)) return Seen.MUTED
        val patch = s.patches[cell] ?: return Seen.WILD
        if (patch.keeper == viewer) return Seen.MINE
        // The when has no else branch, so it must cover every Visibility constant; adding a
        // constant needs a branch here.
        return when (patch.visibility) {
            // The friend check comes first, so a friend sees FRIEND whatever their own days on the
            // cell.
            Visibility.FRIENDS -> if (patch.keeper in friends) Seen.FRIEND
                                  else if (daysIn(days, viewer, cell, today, r) >= r.pt.patchClaimDays) Seen.TAKEN
                                  else Seen.WILD
            Visibility.PUBLIC -> if (patch.keeper in friends) Seen.FRIEND else Seen.DARK
            // The keeper's friendship plays no part here; only the viewer's own days in the window
            // decide.
            Visibility.ONLY_ME -> if (daysIn(days, viewer, cell, today, r) >= r.pt.patchClaimDays) Seen.TAKEN
                                  else Seen.WILD
        }
    }

    /** The settlement day of an instant: days roll over at 06:00 UTC. */
    fun localDay(epochSeconds: Long): Long =
        Math.floorDiv(epochSeconds - 6L * 3600, 86_400L)

    /** What a viewer is shown for a cell; see [seen]. */
    enum class Seen { WILD, MINE, DARK, TAKEN, FRIEND, MUTED }
}
