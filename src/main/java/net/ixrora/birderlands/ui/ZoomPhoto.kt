package net.ixrora.birderlands.ui

import androidx.compose.ui.graphics.ImageBitmap
import java.io.File

/** A photo to zoom: a file, an already loaded image, or both, with an optional caption. */
class ZoomPhoto(val file: File? = null, val image: ImageBitmap? = null, val caption: String? = null)
