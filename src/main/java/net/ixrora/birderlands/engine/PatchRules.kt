package net.ixrora.birderlands.engine

/**
 * Tunable knobs for the territory-patches mode. Every rule is a knob here rather than a hardcoded constant.
 * This class is pure rule data.
 */
data class PatchRules(
    /** Days a cell report stays in the window without a re-sighting. */
    val patchWindowDays: Int = 14,
    /** Days without a sighting on a cell before it may be claimed. */
    val patchClaimDays: Int = 3,
    /** Minimum strength a claim must carry. */
    val patchClaimStrength: Double = 150.0,
    /** Base strength added to every claim. */
    val patchClaimStrengthBase: Double = 40.0,
    /** Cost of a bolster. */
    val patchBolsterCost: Double = 150.0,
    /** Days a bolster lasts, and the boost it applies. */
    val patchBolsterDays: Int = 7,
    val patchBolsterBoost: Double = 0.5,
    /** Cost of a claim. */
    val patchClaimCost: Double = 20.0,
    /** Cell-report verification quorum: [patchConfirmReports] confirmations within [patchConfirmHours]. */
    val patchConfirmHours: Int = 24,
    val patchConfirmReports: Int = 2,
    /** Lowest power a holder can have. */
    val patchPowerFloor: Double = 1.0,
    /** Price of a wallstone, and the most that may be spent on wallstones per day. */
    val wallStonePrice: Double = 3.0,
    val wallStoneDailyMax: Double = 20.0,
    /**
     * How much stronger a challenge must stand to beat the holder. [patchTieBand] is the base value;
     * [patchTieBandMin]/[patchTieBandMax] bound it.
     */
    val patchTieBand: Double = 0.1,
    val patchTieBandMin: Double = 0.02,
    val patchTieBandMax: Double = 0.25,
    /** Minimum stake on a cell. */
    val patchMinStake: Double = 50.0,
    /** Days a challenge runs. */
    val patchChallengeDays: Int = 4,
    /** Days a patch challenged by a team stays locked. */
    val patchTeamSightLockDays: Int = 7,
    /** Stake above which a lost challenge burns its honey. */
    val patchMinBurn: Double = 25.0,
    /**
     * Battle timing: [patchBattleDays] for a light challenge, [patchLongBattleDays] and [patchLongBattleFee] for a long one,
     * [patchAnswerDays] for a defender to answer, and [patchRetreatBurn] as the fraction burned on retreat.
     */
    val patchBattleDays: Int = 2,
    val patchLongBattleDays: Int = 7,
    val patchLongBattleFee: Double = 50.0,
    val patchAnswerDays: Int = 1,
    val patchRetreatBurn: Double = 0.5,
    /**
     * Mute timing: [muteProofMaxAgeDays] is the oldest proof accepted, [muteOwnerDays] the owner's period,
     * [muteNoticeDays] the notice period, [muteResidentDays] the resident period and [muteRejoinCooldownDays]
     * the cooldown before a rejoin.
     */
    val muteProofMaxAgeDays: Int = 365,
    val muteOwnerDays: Int = 365,
    val muteNoticeDays: Int = 30,
    val muteResidentDays: Int = 14,
    val muteRejoinCooldownDays: Int = 30,
    /** Days to settle in on a patch. */
    val patchSettleInDays: Int = 3,
    /** Days a cell that changed hands stays locked. */
    val patchLockDays: Int = 7,
    /**
     * The margin to take an empty cell: [patchMarginBase] less [patchMarginStep] per cell held, down to
     * [patchMarginFloor]. [patchFreshFeathers] weighs fresh value.
     */
    val patchMarginBase: Double = 0.20,
    val patchMarginStep: Double = 0.03,
    val patchMarginFloor: Double = 0.05,
    val patchFreshFeathers: Double = 1.1,
    /** Daily caps: per cell ([patchDayYCap]), in total ([patchDayYTotal]) and number of cells ([patchDayCells]). */
    val patchDayYCap: Double = 300.0,
    val patchDayYTotal: Double = 1_200.0,
    val patchDayCells: Int = 60,
    /** Strength added per report. */
    val patchStrengthPerReport: Double = 6.0,
    /** Days a patch is kept. */
    val patchKeepDays: Int = 45,
    /** Hone timing: read window in hours, settle days and wait days before a settlement. */
    val honeReadHours: Int = 6,
    val honeSettleDays: Int = 7,
    val honeSettleWaitDays: Int = 2,
    /** Days a team page lasts, and the player count below which a team counts as small. */
    val teamPageDays: Int = 7,
    val teamFewPlayers: Int = 3,
    /**
     * Economy: [patchIncome] paid per patch, decaying with [patchHalfLifeAlone] for a lone hold or
     * [patchHalfLifeShared] for a shared one, down to [patchValueFloor]. A challenge boosts by [patchBoostPer]
     * per [patchBoostUnit], capped at [patchBoostMax].
     */
    val patchIncome: Double = 10.0,
    val patchHalfLifeAlone: Double = 30.0,
    val patchHalfLifeShared: Double = 90.0,
    val patchValueFloor: Double = 0.02,
    val patchBoostPer: Double = 0.25,
    val patchBoostUnit: Double = 50.0,
    val patchBoostMax: Double = 2.0,
    /** Divisor turning settlement points into calls. */
    val patchCallPointsDiv: Double = 10.0,
    /** Points a patch starts with. */
    val patchStartPoints: Double = 100.0,
    /** Days a level ask stays open. */
    val levelAskDays: Int = 2,
    /** Countries needed for an odyssey. */
    val odysseyCountries: Int = 3,
    /** Straight days on one home for citizenship. */
    val citizenDays: Int = 90,
    /** Fortify share and its maximum gain. */
    val patchFortifyShare: Double = 0.5,
    val patchFortifyMaxGain: Double = 0.5,
)
