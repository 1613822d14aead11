// Stand-in for Google's on-device ML Kit face detection: not the real detector, it finds no faces.
package com.google.mlkit.vision.face

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.Task

/** One detected face (the stand-in never reports one). */
class Face

object FaceDetection {
    fun getClient(): FaceDetector = FaceDetector()
}

class FaceDetector {
    /** Always an empty list: no real detection happens here. */
    fun process(image: InputImage): Task<List<Face>> = Task.done(emptyList())

    fun close() {}
}
