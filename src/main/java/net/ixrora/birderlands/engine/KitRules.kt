/*
 * Holds one set of tuning numbers for the game engine and exposes them through the KitNumbers
 * interface. Every property has a default, so KitRules() yields a complete rule set and named
 * arguments change only chosen values. The patch and club settings are nested as PatchRules and
 * ClubRules objects. The default strength source is derived from the patch settings.
 */
package net.ixrora.birderlands.engine

import net.ixrora.birderlands.engine.macro.DayCurve
import net.ixrora.birderlands.engine.macro.StrengthSource

/**
 * The strength default refers to pt, which works because Kotlin evaluates default arguments in
 * parameter order, after pt has been set. So KitRules(pt = p) builds a DayCurve whose horizon is
 * p.patchWindowDays. The generated copy(pt = p) instead passes the existing strength along
 * unchanged, and its horizon still follows the old pt unless strength is also supplied.
 */
data class KitRules(
    override val tierDays: List<Int> = listOf(14, 30, 60, 180),
    override val remoteTithe: List<Double> = listOf(0.0, 0.15, 0.25, 0.30, 0.40),
    override val hometownTithe: Double = 0.50,
    override val groundShareMin: Double = 0.70,

    override val geohashPrecision: Int = 7,

    override val handleDelayHours: Long = 24L,

    override val helpShare: Double = 0.30,
    override val helpTogetherMultiplier: Double = 2.0,
    override val helpMinTrust: Double = 0.5,
    override val trailMinAgeMinutes: Long = 15L,
    override val trailMaxAgeHours: Long = 3L,
    override val findRadiusKm: Double = 160.934, // 100 miles
    override val findMaxAgeDays: Long = 30L,
    override val findMaxSpots: Int = 25,
    override val trailWalkMetersPerMinute: Double = 70.0,

    override val originalTownRes: Int = 7,
    override val originalAreaRes: Int = 5,

    override val scorePoints: Map<String, Double> = emptyMap(),
    override val scoreTier: List<Double> = listOf(1.0),

    override val teamBonusTop: List<Pair<Double, Double>> = listOf(0.10 to 0.03, 0.25 to 0.02, 0.50 to 0.01),
    override val teamBonusAreaTop: Double = 0.01,
    override val teamBonusCountryTop: Double = 0.005,
    override val teamBonusCap: Double = 0.05,

    override val neighborhoodMinBirders: Int = 5,

    override val friendDelayHours: Long = 24L,
    override val closeFriendDelayMinutes: Long = 60L,
    override val liveShareMinutes: List<Int> = listOf(15, 60, 240, 480),

    override val searchMinChars: Int = 3,
    override val searchMaxResults: Int = 10,
    override val serverCellRes: Int = 7,
    override val invitesPerPlayer: Int = 5,
    override val invitesMorePerDay: Int = 3,
    override val inviteDirectCredit: Double = 1.0,
    override val downlineDepth: Int = 2,
    override val downlineShare: Double = 0.5,

    override val recordWeeklyDays: Int = 7,
    override val recordMonthlyDays: Int = 30,
    override val recordCodeMinutes: Long = 30L,
    override val recordCodesPerDay: Int = 3,
    override val recordMaxBody: Int = 2_000_000,
    override val recordMaxMail: Int = 4_400_000,
    override val archiveMaxBytes: Int = 50_000_000,

    override val livePairMinutes: Int = 10,

    override val liveSessionHours: Int = 12,
    override val liveLabelMax: Int = 40,
    override val pt: PatchRules = PatchRules(),
    override val cl: ClubRules = ClubRules(),
    // by default, a day curve spanning the patch window
    override val strength: StrengthSource = DayCurve(
        windowDays = pt.patchWindowDays,
    ),
) : KitNumbers
