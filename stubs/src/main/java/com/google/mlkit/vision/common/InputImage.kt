// Stand-in for Google's on-device ML Kit face detection (not the real library): only what the app calls.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

/** An image handed to a detector, with its rotation in degrees. */
class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap, rotationDegrees)
    }
}

/** A finished result: a listener added later runs at once with it. */
class Task<T> internal constructor(private val result: T?, private val error: Exception?) {
    fun addOnSuccessListener(l: (T) -> Unit): Task<T> { if (error == null) @Suppress("UNCHECKED_CAST") l(result as T); return this }
    fun addOnFailureListener(l: (Exception) -> Unit): Task<T> { error?.let(l); return this }

    companion object {
        fun <T> done(result: T): Task<T> = Task(result, null)
    }
}
