/*
 * Declares ProofKind as an enum of five constants with no members of its own.
 */
package net.ixrora.birderlands.engine.macro

enum class ProofKind { DEED, TITLE, TAX_BILL, PARCEL_RECORD, RESIDENT_WIFI_14D }
