/*
 * One sensor line of the scan screen: the sensor, what was got from it, the points it earned and
 * why.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.sense.Line

/** A sensor's line; [hadGps] tells [why] whether the reading had a fix. */
@Composable
fun ScanLine(line: Line, hadGps: Boolean) {
    Row(
        Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(line.sensor.icon, fontSize = 24.sp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(line.sensor.title, color = Tok.ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            Text(got(line.sensor, line.got), color = Tok.inkDim, fontSize = 13.sp)
            // A line without earnings (a skip) shows no reasons.
            val e = line.earned ?: return@Column
            val reasons = why(e, hadGps)
            if (reasons.isNotEmpty()) Text(reasons, color = Tok.sky, fontSize = 12.sp)
        }
        line.earned?.let {
            Text("+${it.points}", color = if (it.points > 0) Tok.gold else Tok.inkDim,
                fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
