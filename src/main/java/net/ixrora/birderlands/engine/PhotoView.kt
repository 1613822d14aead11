package net.ixrora.birderlands.engine

/** Bounds, plus where a double-tap lands. */
internal const val PHOTO_MIN_SCALE = 1f

internal const val PHOTO_MAX_SCALE = 6f
internal const val PHOTO_TAP_SCALE = 2.5f

/** Longest side, px, a full-screen photo is decoded at. */
internal const val PHOTO_VIEW_PX = 2560

/**
 * The full-screen photo viewer's gesture math, held safe.
 *
 * Nothing of the *photograph* is let into darkness: at the smallest the image
 * "fits" — centred whichever way it happens to fit — and from there it can pan
 * only while it is pinched bigger.
 */
internal data class PhotoView(
    /** Viewport, px. */
    val viewW: Float,
    val viewH: Float,
    /** Natural pixel size of what's being looked at. */
    val imageW: Float,
    val imageH: Float,
    val scale: Float = 1f,
    /** Content offset from dead centre at the current scale. */
    val x: Float = 0f,
    val y: Float = 0f,
) {
    /** Scale factor at which the whole image fits the viewport; 0 if any size is unknown. */
    private val fit: Float
        get() = if (imageW <= 0f || imageH <= 0f || viewW <= 0f || viewH <= 0f) 0f
        else minOf(viewW / imageW, viewH / imageH)

    val fitW: Float get() = imageW * fit
    val fitH: Float get() = imageH * fit

    /** Whether the photo is pinched in beyond its fit. */
    val zoomed: Boolean get() = scale > PHOTO_MIN_SCALE + 0.01f

    /** Pinch + pan, re-anchored so the point under the fingers stays under
     *  them (classic "zoom to fingers"), then held safe. */
    fun gesture(cx: Float, cy: Float, zoom: Float, panX: Float, panY: Float): PhotoView {
        val next = (scale * zoom).coerceIn(PHOTO_MIN_SCALE, PHOTO_MAX_SCALE)
        val k = next / scale
        return copy(
            scale = next,
            x = (x - cx) * k + cx + panX, // keep (cx,cy) fixed under the fingers
            y = (y - cy) * k + cy + panY,
        ).held()
    }

    /** A double-tap zooms to the tap scale around that point; a second one
     *  goes back to the fit. */
    fun doubleTap(tx: Float, ty: Float): PhotoView =
        if (zoomed) copy(scale = PHOTO_MIN_SCALE, x = 0f, y = 0f)
        else copy(
            scale = PHOTO_TAP_SCALE,
            x = -tx * (PHOTO_TAP_SCALE - PHOTO_MIN_SCALE),
            y = -ty * (PHOTO_TAP_SCALE - PHOTO_MIN_SCALE),
        ).held()

    /** The viewport changed: keep the zoom, re-hold the pan. */
    fun on(viewW: Float, viewH: Float) = copy(viewW = viewW, viewH = viewH).held()

    /** Blend toward `to` by `t`. */
    fun toward(to: PhotoView, t: Float): PhotoView {
        val k = t.coerceIn(0f, 1f)
        return to.copy(
            scale = scale + (to.scale - scale) * k,
            x = x + (to.x - x) * k,
            y = y + (to.y - y) * k,
        )
    }

    /** Clamp pan so no edge of the photo comes in past the viewport. At the fit
     *  scale the limit is zero — the image stays dead centre. */
    private fun held(): PhotoView {
        val maxX = maxOf(0f, (fitW * scale - viewW) / 2f)
        val maxY = maxOf(0f, (fitH * scale - viewH) / 2f)
        // + 0f turns -0f into 0f, so equal views compare equal
        return copy(x = x.coerceIn(-maxX, maxX) + 0f, y = y.coerceIn(-maxY, maxY) + 0f)
    }
}
