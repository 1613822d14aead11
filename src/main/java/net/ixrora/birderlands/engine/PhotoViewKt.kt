@file:JvmName("PhotoViewKt")

package net.ixrora.birderlands.engine

/** Bounds, plus where a double-tap lands. */
internal const val PHOTO_MIN_SCALE = 1f

internal const val PHOTO_MAX_SCALE = 6f
internal const val PHOTO_TAP_SCALE = 2.5f

/** Longest side, px, a full-screen photo is decoded at. */
internal const val PHOTO_VIEW_PX = 2560
