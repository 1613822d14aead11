/*
 * Shows a screen for photographing a place and tagging the kind of access the photo shows. The
 * camera opens first. Each new photo is then checked on-device for faces, and a found face blocks
 * the form until the user retakes it. The user then picks an access kind, and for posted hours
 * builds an hours string that parseHours must accept. Saving writes the photo as a JPEG, records
 * an AccessReport with an optional coarse grid cell, and switches the screen to a confirmation.
 */
package net.ixrora.birderlands.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.data.AccessKind
import net.ixrora.birderlands.data.AccessReport
import net.ixrora.birderlands.data.AccessReports
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.engine.macro.parseHours
import net.ixrora.birderlands.listen.Here
import net.ixrora.birderlands.kit.R
import java.io.File
import java.io.FileOutputStream

/** Photo proof that a place is open; the photo is checked on-device for human faces via ML Kit. */
private suspend fun hasFace(bmp: Bitmap): Boolean = suspendCancellableCoroutine { cont ->
    val det = FaceDetection.getClient()
    // A new detector is made for each call and closed in whichever listener fires, so none
    // outlives the check. The bitmap is passed with rotation 0.
    det.process(InputImage.fromBitmap(bmp, 0))
        .addOnSuccessListener { cont.resume(it.isNotEmpty()); det.close() }
        .addOnFailureListener { cont.resume(true); det.close() } // fail closed: a failed check counts as a face
}

/**
 * Compose state decides which stage shows. With no photo, the camera is shown. While checking is
 * true, a wait message is shown. If person is true, only a retake button is shown. If sent is
 * true, a confirmation is shown. Otherwise the access form is shown.
 */
@Composable
fun AccessProof(name: String, key: String, onDone: () -> Unit) {
    val context = LocalContext.current
    // While this is null, only the camera is composed; setting it back to null returns to the
    // camera.
    var photo by remember { mutableStateOf<Bitmap?>(null) }
    // Set true only by the camera callback, so the face check runs once per captured photo and not
    // again on a plain recomposition.
    var checking by remember { mutableStateOf(false) }
    var person by remember { mutableStateOf(false) }
    var kind by remember { mutableStateOf<AccessKind?>(null) }
    var daysPick by remember { mutableStateOf("") } // "" any day, else "Mo-Fr" / "Sa,Su"
    var from by remember { mutableStateOf("06:00") }
    var to by remember { mutableStateOf("18:00") }
    var sent by remember { mutableStateOf(false) }

    val pic = photo
    if (pic == null) {
        // The capture callback ignores its second argument and only stores the bitmap. The early
        // return keeps the rest of the screen out of composition until a photo exists.
        Kit.config.camera(false, { b, _ -> photo = b; checking = true }, onDone)
        return
    }
    // Keyed on the bitmap, so each retake starts a fresh check for the new photo.
    LaunchedEffect(pic) {
        if (checking) {
            person = hasFace(pic)
            checking = false
        }
    }

    Column(
        Modifier.fillMaxSize().background(Tok.night).verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(tr(R.string.accessproof_show_it_s_open), color = Tok.ink, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Text(name, color = Tok.chorus, fontSize = 15.sp)
        // Tap the photo to zoom in.
        val zoom = rememberPhotoZoom()
        // Converted once per photo instead of on every recomposition.
        val px = remember(pic) { pic.asImageBitmap() }
        Image(px, null, Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(20.dp)).zoomOnTap(zoom) { ZoomPhoto(image = px) }, contentScale = ContentScale.Crop)

        // The branches are checked in order, so the form stays hidden until the face check has
        // finished and has found no face.
        if (checking) Text(tr(R.string.accessproof_checking_the_photo), color = Tok.inkDim)
        else if (person) {
            Text(tr(R.string.accessproof_there_s_a_person_in_the), color = Tok.alarm, fontSize = 15.sp)
            // Clearing the photo sends the screen back to the camera. person is reset so a new
            // photo starts clean.
            Choice(tr(R.string.accessproof_retake), Tok.chorus, Tok.night) { photo = null; person = false }
        } else if (sent) {
            Text(tr(R.string.accessproof_saved_trails_here_now_follow_what), color = Tok.chorus, fontSize = 15.sp)
            Choice(tr(R.string.accessproof_back_to_the_map), Tok.chorus, Tok.night, onDone)
        } else {
            Text(tr(R.string.accessproof_what_does_it_show), color = Tok.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // The selected option uses the highlight background and night text; unselected options
            // use bough and ink.
            Choice(tr(R.string.accessproof_open_to_everyone), if (kind == AccessKind.OPEN) Tok.chorus else Tok.bough,
                if (kind == AccessKind.OPEN) Tok.night else Tok.ink) { kind = AccessKind.OPEN }
            Choice(tr(R.string.accessproof_open_with_posted_hours), if (kind == AccessKind.HOURS) Tok.chorus else Tok.bough,
                if (kind == AccessKind.HOURS) Tok.night else Tok.ink) { kind = AccessKind.HOURS }
            Choice(tr(R.string.access_private_open), if (kind == AccessKind.PRIVATE_OPEN) Tok.gold else Tok.bough,
                if (kind == AccessKind.PRIVATE_OPEN) Tok.night else Tok.ink) { kind = AccessKind.PRIVATE_OPEN }
            Choice(tr(R.string.accessproof_residents_or_members_only), if (kind == AccessKind.RESIDENTS) Tok.alarm else Tok.bough,
                if (kind == AccessKind.RESIDENTS) Tok.night else Tok.ink) { kind = AccessKind.RESIDENTS }

            // Opening hours as one string: an optional day prefix, then "from-to".
            var hours: String? = null
            // hours stays null for every kind except HOURS.
            if (kind == AccessKind.HOURS) {
                Text(tr(R.string.accessproof_days), color = Tok.inkDim, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("" to tr(R.string.accessproof_every_day), "Mo-Fr" to tr(R.string.accessproof_mon_fri), "Sa,Su" to tr(R.string.accessproof_weekends)).forEach { (v, lbl) ->
                        Text(lbl, Modifier.heightIn(min = 44.dp).clip(RoundedCornerShape(22.dp))
                            .background(if (daysPick == v) Tok.chorus else Tok.bough)
                            .clickable { daysPick = v }.padding(horizontal = 14.dp, vertical = 12.dp),
                            color = if (daysPick == v) Tok.night else Tok.ink,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    TimeField(tr(R.string.accessproof_opens), from, Modifier.weight(1f)) { from = it }
                    TimeField(tr(R.string.accessproof_closes), to, Modifier.weight(1f)) { to = it }
                }
                // For example, days "Mo-Fr" with 06:00 and 18:00 gives "Mo-Fr 06:00-18:00". With
                // "" for every day it gives "06:00-18:00".
                val s = (if (daysPick.isEmpty()) "" else "$daysPick ") + from + "-" + to
                hours = s
                // Only whether parseHours returns null is used here; a null result shows the
                // format hint.
                if (parseHours(s) == null) Text(tr(R.string.accessproof_use_times_like_06_00_and), color = Tok.alarm, fontSize = 13.sp)
            }

            // Needs a chosen kind, and for HOURS an hours string that parses. For other kinds the
            // check short-circuits, so the orEmpty fallback is not reached for them.
            val canSave = kind != null && (kind != AccessKind.HOURS || parseHours(hours.orEmpty()) != null)
            Choice(tr(R.string.accessproof_save), if (canSave) Tok.chorus else Tok.bough,
                if (canSave) Tok.night else Tok.inkDim) {
                // The button stays clickable when greyed out, so the guard is what blocks an
                // incomplete save.
                if (!canSave) return@Choice
                // Save the photo as a JPEG in app storage, then record the report.
                val dir = File(context.filesDir, "access").apply { mkdirs() }
                // The file is named after the current time in milliseconds.
                val file = File(dir, "${System.currentTimeMillis()}.jpg")
                // The stream is closed by use once compression at quality 85 finishes.
                FileOutputStream(file).use { pic.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                var cell: String? = null
                // When Here.fresh returns null, cell stays null and the report is saved without a
                // location. Otherwise only the cell from Grid.cell is kept, not the coordinates.
                Here.fresh(context)?.let { (lat, lng) -> cell = Grid.cell(lat, lng) } // coarse grid cell only
                // kind is non-null here because canSave required it. The timestamp is read again,
                // so it can differ from the file name.
                AccessReports.add(context, AccessReport(key, name, kind!!, hours, file.path, System.currentTimeMillis(), cell))
                // Switches the next composition to the confirmation branch.
                sent = true
            }
            Text(tr(R.string.accessproof_no_people_in_the_photo_please), color = Tok.inkDim, fontSize = 12.sp)
        }
    }
}

/**
 * A full-width rounded button with a 48dp minimum height; the caller picks the colours to show
 * selection or disabled state.
 */
@Composable
private fun Choice(text: String, bg: Color, fg: Color, onClick: () -> Unit) {
    Text(text, Modifier.fillMaxWidth().heightIn(min = 48.dp).clip(RoundedCornerShape(24.dp))
        .background(bg).clickable(onClick = onClick).padding(14.dp),
        color = fg, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
}

/** HH:MM time entry, cut to five characters. */
@Composable
private fun TimeField(label: String, value: String, modifier: Modifier, onChange: (String) -> Unit) {
    // Input is only cut to five characters, so "06:000" becomes "06:00". The format itself is
    // checked later by parseHours.
    OutlinedTextField(value, { onChange(it.take(5)) }, modifier, label = { Text(label) },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Tok.ink, unfocusedTextColor = Tok.ink,
            focusedBorderColor = Tok.chorus, unfocusedBorderColor = Tok.twig,
            cursorColor = Tok.chorus, focusedLabelColor = Tok.chorus, unfocusedLabelColor = Tok.inkDim))
}
