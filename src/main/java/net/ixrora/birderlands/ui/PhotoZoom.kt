/*
 * Opens photos in a full-screen dialog where they can be zoomed and panned. rememberPhotoZoom
 * holds which photo is open and composes the dialog for it, and zoomOnTap lets a tap on any
 * element open a photo. PhotoZoom first shows the photo's in-memory image, then swaps in a
 * downsampled decode of its file from openPhoto, made off the main thread. The dialog's size, each
 * new bitmap and each pinch, pan or double tap produce a new PhotoView, whose scale and offset are
 * drawn onto the image as a graphics layer. Closing clears the open photo, which removes the
 * dialog.
 */
package net.ixrora.birderlands.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.engine.PhotoView
import net.ixrora.birderlands.tr

/**
 * Full-screen, pinch/pan photo viewing:
 *
 * ```
 * val zoom = rememberPhotoZoom()      // also renders the viewer when a photo is open
 * Modifier.zoomOnTap(zoom) { photo }
 * ```
 */
@Composable
fun rememberPhotoZoom(): (ZoomPhoto) -> Unit {
    // The photo on screen, or null while the viewer is closed.
    val open = remember { mutableStateOf<ZoomPhoto?>(null) }
    // The close callback nulls the state, so the dialog leaves composition on the next
    // recomposition, along with its gesture state and coroutines.
    open.value?.let { photo -> PhotoZoom(photo = photo) { open.value = null } }
    // The opener only writes state. Calling it while a photo is open swaps in the new photo, and
    // because produceState is keyed on the photo, its decode restarts.
    return { photo -> open.value = photo }
}

/**
 * Makes the element this modifier is on open a photo full-screen when tapped.
 *
 * [photo] is read on tap, not captured, and a null photo opens nothing.
 * [enabled] turns the tap off.
 */
@Composable
fun Modifier.zoomOnTap(
    zoom: (ZoomPhoto) -> Unit,
    enabled: Boolean = true,
    photo: () -> ZoomPhoto?,
): Modifier = clickable(
    enabled = enabled,
    role = Role.Image,
    onClickLabel = tr(R.string.photo_zoom_open),
) { photo()?.let(zoom) }

/**
 * Back press or any other dismiss request from the dialog goes to onClose, the same as the close
 * button.
 */
@Composable
fun PhotoZoom(photo: ZoomPhoto, onClose: () -> Unit) {
    // Full screen rather than the platform's default dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Shows the given image at once, then a decode of the file when there is one.
        val bitmap by produceState(photo.image, photo) {
            // With no file, the bitmap stays photo.image. If that is also null, nothing is drawn,
            // but the hint, caption and close button still appear.
            val file = photo.file ?: return@produceState
            // A failed decode returns null and leaves the earlier image in place.
            withContext(Dispatchers.IO) { openPhoto(file, max = MAX_EDGE) }?.let { value = it }
        }

        // This all-zero view is updated once onSizeChanged calls on() and the bitmap effect sets the
        // image size.
        var view by remember { mutableStateOf(PhotoView(0f, 0f, 0f, 0f)) }
        // Shown until the first gesture.
        var hinted by remember { mutableStateOf(true) }
        // Holds the coroutine started by a double tap, so that any later gesture can cancel it
        // before writing the view.
        var settling by remember { mutableStateOf<Job?>(null) }
        // Scoped to the dialog content, so a running double-tap job ends when the dialog closes.
        val scope = rememberCoroutineScope()

        // Re-frame the view for each new image.
        LaunchedEffect(bitmap) {
            // Runs for the preview and again for the decoded file, so each bitmap is refit to its
            // own width and height.
            bitmap?.let { view = PhotoView(view.viewW, view.viewH, it.width.toFloat(), it.height.toFloat()) }
        }

        // Gestures change only state read inside graphicsLayer, so the image does not need a new
        // layout for each gesture.
        Box(
            Modifier.fillMaxSize()
                .background(Color.Black)
                .onSizeChanged { view = view.on(it.width.toFloat(), it.height.toFloat()) }
                .pointerInput(Unit) {
                    // Both pointerInput blocks are keyed on Unit and never restart. They still see
                    // current values because view, hinted and settling are read through state
                    // delegates when each event arrives. The rotation argument is ignored.
                    detectTransformGestures { centroid, pan, zoom, _ ->
                        settling?.cancel()
                        hinted = false
                        // gesture receives the pinch centroid (from the view's centre), the zoom
                        // factor and the pan offset for this gesture step.
                        view = view.gesture(centroid.x - view.viewW / 2, centroid.y - view.viewH / 2, zoom, pan.x, pan.y)
                    }
                }
                .pointerInput(Unit) {
                    // This detector runs in its own pointerInput block, so double taps are
                    // recognised apart from the transform detector.
                    detectTapGestures(onDoubleTap = { at ->
                        hinted = false
                        settling?.cancel()
                        settling = scope.launch { view = view.doubleTap(at.x - view.viewW / 2, at.y - view.viewH / 2) }
                    })
                },
        ) {
            bitmap?.let {
                Image(
                    bitmap = it,
                    contentDescription = photo.caption,
                    modifier = Modifier.fillMaxSize().graphicsLayer {
                        // ContentScale.Fit sets the base size. This layer then scales around its
                        // default center pivot and moves by view.x and view.y in pixels.
                        scaleX = view.scale
                        scaleY = view.scale
                        translationX = view.x
                        translationY = view.y
                    },
                    contentScale = ContentScale.Fit,
                    filterQuality = FilterQuality.Medium,
                )
            }
            // Hint and caption along the bottom edge.
            Column(
                Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Disappears for good after the first pinch, pan or double tap, because nothing
                // sets hinted back to true.
                if (hinted) {
                    Text(
                        tr(R.string.photo_zoom_hint),
                        Modifier.clip(CircleShape).background(Color.Black.copy(alpha = 0.6f))
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                // A blank caption is not shown here, but it is still passed as the image's content
                // description.
                photo.caption?.takeIf { it.isNotBlank() }?.let { caption ->
                    Text(
                        caption, Modifier.clip(CircleShape).background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 14.dp, vertical = 6.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // Close button, top end.
            Box(
                Modifier.align(Alignment.TopEnd).padding(12.dp)
                    .size(48.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.6f))
                    .clickable(role = Role.Button, onClickLabel = tr(R.string.photo_zoom_close), onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                // The visible mark is only drawn text. Screen readers get the button role and the
                // close label from the clickable modifier.
                Text("\u2715", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Sampling stops before the photo's long edge would drop below this. */
private const val MAX_EDGE = 2560

/** Decodes [f] at the largest power-of-two sample whose long edge stays at least [max]; null if it cannot be read. */
internal fun openPhoto(f: File, max: Int): ImageBitmap? = runCatching {
    // inJustDecodeBounds reads only the width and height. If the file is not an image, these stay
    // negative, the loop never runs, and the second decode returns null.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(f.path, bounds)
    var sample = 1
    // Example: a 6000×4000 photo with max 2560 gives 6000/2 = 3000, which is at least 2560, so
    // sample becomes 2. Next, 6000/4 = 1500 is below 2560, so it stops at 2 and the decoded long
    // edge is 3000. A 2000-pixel photo keeps sample 1.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max) sample *= 2
    // runCatching turns any throwable from either decode into a null result.
    BitmapFactory.decodeFile(f.path, BitmapFactory.Options().apply { inSampleSize = sample })?.asImageBitmap()
}.getOrNull()
