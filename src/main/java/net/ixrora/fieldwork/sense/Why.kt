/*
 * Five fixed reasons that carry no data, ordered as they are declared.
 */
package net.ixrora.fieldwork.sense

/** Why a sensor gave no reading, in plain words. */
enum class Why {
    NO_PART,
    NO_PERMISSION,
    TURNED_OFF,
    RESTING,
    FAILED,
}
