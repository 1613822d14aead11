/*
 * Declares the kit's tunable numbers as read-only properties grouped by feature, so callers such
 * as activationCredits and serverCell can take any implementation and default to KitRules.
 */
package net.ixrora.birderlands.engine

import net.ixrora.birderlands.engine.macro.StrengthSource

/** The kit's tunable numbers as data. */
interface KitNumbers {
    val tierDays: List<Int>; val pt: PatchRules; val cl: ClubRules; val strength: StrengthSource
    val teamBonusTop: List<Pair<Double, Double>>
    val teamBonusCap: Double; val teamBonusAreaTop: Double; val teamBonusCountryTop: Double
    val remoteTithe: List<Double>; val hometownTithe: Double
    /**
     * downlineShare is raised to the step number, so each downline step pays a further fraction of
     * inviteDirectCredit; downlineDepth caps the number of steps.
     */
    val downlineShare: Double; val inviteDirectCredit: Double; val downlineDepth: Int
    /**
     * serverCellRes is the finest resolution a ServerCell may have; the town and area resolutions
     * back Scale.res for TOWN and COUNTY.
     */
    val serverCellRes: Int; val originalTownRes: Int; val originalAreaRes: Int
    val scorePoints: Map<String, Double>; val scoreTier: List<Double>

    // Live sharing
    val liveShareMinutes: List<Int>
    val livePairMinutes: Int; val liveSessionHours: Int; val liveLabelMax: Int

    // Find
    val findRadiusKm: Double; val findMaxAgeDays: Long; val findMaxSpots: Int
    val friendDelayHours: Long; val closeFriendDelayMinutes: Long

    // Handle
    val handleDelayHours: Long; val neighborhoodMinBirders: Int; val geohashPrecision: Int

    // Invites
    val invitesPerPlayer: Int; val invitesMorePerDay: Int

    // Search, record, help, archive, trail
    val searchMinChars: Int; val searchMaxResults: Int
    val recordWeeklyDays: Int; val recordMonthlyDays: Int
    val recordMaxBody: Int; val recordMaxMail: Int; val recordCodeMinutes: Long
    val recordCodesPerDay: Int
    val groundShareMin: Double
    val helpShare: Double; val helpTogetherMultiplier: Double
    val helpMinTrust: Double
    val archiveMaxBytes: Int
    val trailMinAgeMinutes: Long; val trailMaxAgeHours: Long
    val trailWalkMetersPerMinute: Double
}
