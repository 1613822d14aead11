package net.ixrora.birderlands.engine

/**
 * The thresholds and limits that govern the club rules.
 */
data class ClubRules(
    val crewsPerPlayer: Int = 1,
    val clubsPerPlayer: Int = 3,
    val nameMin: Int = 3,
    val nameMax: Int = 32,
    val switchWaitDays: Int = 30,
    val removedWaitDays: Int = 30,
    val countedDays: Int = 3,
    val founderDays: Int = 7,
    val activeDays: Int = 1,
    val leaderDays: Int = 8,
    val leaderWindowDays: Int = 30,
    val leaderGraceDays: Int = 14,
    val deputies: Int = 2,
    val activeMembersMin: Int = 5,
    val subjectLapseDays: Int = 60,
    val shownFrom: Int = 5,
    val mapFloor: Int = 5,
    val weekCapPerMember: Double = 200.0,
    val founderBonusAt: Int = 10,
    val founderBonus: Double = 100.0,
    val sharesPerDay: Int = 10,
    val removeGapHours: Int = 24,
    val reportsToClose: Int = 3,
    val wearHours: Int = 24,
)
