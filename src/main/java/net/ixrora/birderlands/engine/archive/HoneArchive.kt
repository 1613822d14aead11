/*
 * Builds, signs, verifies and reads back an archive of bird occurrences, held as a map from path
 * to bytes. build cleans each occurrence first: it coarsens or drops the cell and, on the public
 * profile, replaces the id. It then writes Darwin Core CSVs with meta.xml and eml.xml, any inline
 * media, any personal tables, a README and datapackage.json. Last, it hashes every one of those
 * files into manifest.json together with a Merkle root. sign appends signatures over the manifest
 * hash to signatures.json, which the manifest never lists, and check recomputes the hashes, the
 * root and the signatures. zip and unzip move the map in and out of an envelope, and occurrences
 * parses the occurrence CSV back into records.
 */
package net.ixrora.birderlands.engine.archive

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import net.ixrora.birderlands.engine.KitNumbers
import net.ixrora.birderlands.engine.KitRules
import net.ixrora.birderlands.engine.fixed
import net.ixrora.birderlands.engine.macro.Grid
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hone Archive v0.1.
 *
 * Two profiles, one writer:
 *   PERSONAL  the whole account, yours, on your phone, until you say bring it back.
 *   PUBLIC    what you gave to science. Ids are Hone's own, or a hash of ours.
 *
 * It does three things:
 *   1. cleans a place down to a grid cell,
 *   2. fingerprints every file so the snapshot freezes,
 *   3. hands a Merkle root to the caller to anchor to Hone.
 *
 * It does not call the blockchain, bump any score, or write any row. Pure data
 * in, bytes out.
 */
object HoneArchive {

    /**
     * check compares only the part before the first dot with the manifest's version, so an archive
     * claiming "0.9" passes here and one claiming "1.0" is reported as unknown.
     */
    const val VERSION = "0.1"
    const val FORMAT = "hone-archive"
    const val MANIFEST = "manifest.json"
    const val SIGNATURES = "signatures.json"

    /**
     * PERSONAL keeps the account's ids, handle and tables. PUBLIC needs a licence, pseudonymises
     * ids, leaves out recordedBy and skips tables.
     */
    enum class Profile { PERSONAL, PUBLIC }

    /** What one occurrence looks like to us, already resolved against the sighting. */
    data class Occurrence(
        val id: String,                 // on PUBLIC replaced by Hone's id, or 'h:' plus a hash of this one
        val at: Long,                   // epoch seconds
        val latin: String,
        val vernacular: String? = null,
        val cell: String? = null,       // H3 cell
        val town: String? = null,       // only when there is no cell (sensitive species)
        val country: String? = null,
        val source: String,
        val machine: Boolean,
        val confidence: Double? = null,
        val model: String? = null,
        val sensitive: Boolean = false,
        val honeId: String? = null,     // Hone's own occurrence id
        val honeSig: String? = null,
        val verified: String? = null,
    )

    /**
     * occurrence must equal the id of an input occurrence, or build drops the media item. sha256
     * is lowercase hex and must match inline when the INLINE policy writes those bytes.
     */
    data class Media(
        val occurrence: String,
        val sound: Boolean,
        val format: String,             // image/jpeg, audio/flac
        val sha256: String,
        val bytes: Long,
        val seconds: Double? = null,
        val created: Long? = null,      // epoch seconds
        val license: String? = null,
        val storage: String? = null,
        val inline: ByteArray? = null,  // the bytes themselves, written into the archive under INLINE
    )

    /** INLINE writes the media bytes into the archive; REFERENCE only lists them. */
    enum class MediaPolicy { REFERENCE, INLINE }

    /** A whole PERSONAL table: the game record. */
    data class Table(
        val name: String,               // lower_snake, it becomes tables/<name>.csv
        val title: String,
        val fields: List<String>,
        val rows: List<List<Any?>>,
    )

    /**
     * from, to and created are epoch seconds and are written out as ISO instants; created stamps
     * the manifest, eml.xml and datapackage.json, so changing it changes the root even when the
     * data is the same.
     */
    data class Input(
        val profile: Profile,
        val account: String,
        val from: Long,                 // epoch seconds
        val to: Long,
        val created: Long,
        val occurrences: List<Occurrence>,
        val media: List<Media> = emptyList(),
        val tables: List<Table> = emptyList(),   // PERSONAL only, ignored on PUBLIC
        val prev: String? = null,       // previous archive's manifest hash
        val handle: String? = null,     // recordedBy, left out on PUBLIC
        val license: String? = null,    // required for PUBLIC
        val mediaPolicy: MediaPolicy = MediaPolicy.REFERENCE,
        val producer: String = "Birderlands",
        val contact: String = "contact@archive.example",
        val lang: String = "en",
    )

    /**
     * Build the whole archive. Same input, same bytes, same hash.
     * Returns path to bytes, manifest included and full.
     */
    fun build(input: Input, r: KitNumbers = KitRules()): Map<String, ByteArray> {
        /**
         * Fails with IllegalArgumentException before any work is done. A PERSONAL archive may have
         * no licence, and then eml.xml and datapackage.json fall back to personal-use wording.
         */
        require(input.profile != Profile.PUBLIC || !input.license.isNullOrBlank()) { "a public archive needs a licence" }

        // Clean first, so the hash is over what ships, never over what was stored.
        val cleaned = input.occurrences
            .associate { it.id to clean(it, input.profile, r) }   // one row per id, last one wins
        /**
         * Sorting by time and then id fixes the row order regardless of input order, which keeps
         * occurrence.csv and therefore every hash stable; two rows at the same second are ordered
         * by their cleaned id.
         */
        val occ = cleaned.values.sortedWith(compareBy({ it.at }, { it.id }))

        /**
         * Media whose occurrence is not among the inputs is silently dropped. The rest are
         * re-pointed at the cleaned id, so on PUBLIC an occurrence "abc" with no honeId has its
         * media point at "h:" plus the first 32 hex chars of sha256("abc").
         */
        val media = input.media
            .mapNotNull { m -> cleaned[m.occurrence]?.let { m.copy(occurrence = it.id) } }
            .sortedWith(compareBy({ it.occurrence }, { it.sha256 }))

        /**
         * Insertion order does not matter for the hashes, because the manifest and the return
         * value both sort by path, but datapackage.json must be written after every file it
         * describes.
         */
        val files = linkedMapOf<String, ByteArray>()
        files["birds/occurrence.csv"] = csv(OCC.map { it.first }, occ.map { occRow(it, input) })
        files["birds/multimedia.csv"] = csv(MED.map { it.first }, media.map { medRow(it, input.mediaPolicy) })
        files["birds/meta.xml"] = metaXml().toByteArray()
        files["birds/eml.xml"] = eml(input).toByteArray()

        /**
         * Under REFERENCE, inline bytes are ignored and only the listing rows are written.
         */
        if (input.mediaPolicy == MediaPolicy.INLINE) {
            // Inline bytes must match their declared hash, and the file is named after that hash.
            for (m in media) {
                // Media with no bytes is only listed, even under INLINE; its identifier column
                // then stays empty unless storage is set.
                val b = m.inline ?: continue
                require(hex(sha256(b)) == m.sha256) { "media bytes don't match their hash" }
                files[mediaPath(m)] = b
            }
        }

        /**
         * Tables given on a PUBLIC input are skipped entirely and also counted as 0 in the
         * manifest.
         */
        if (input.profile == Profile.PERSONAL) {
            for (t in input.tables) {
                // A name must be 1 to 41 characters: a lowercase letter, then lowercase letters,
                // digits or underscores, so it cannot add a path separator to tables/<name>.csv.
                require(Regex("[a-z][a-z0-9_]{0,40}").matches(t.name)) { "table name" }
                require(t.name !in FORBIDDEN) { "no table for ${t.name}" }
                files["tables/${t.name}.csv"] = csv(t.fields, t.rows.map { row -> row.map { it?.toString() } })
            }
        }

        /**
         * The counts are taken after cleaning and dropping, so duplicate ids and orphaned media
         * are not counted.
         */
        files["README.txt"] = readme(input, occ.size, media.size).toByteArray()
        /**
         * datapackage.json hashes the files already in the map, so it has to come after all CSVs,
         * XML and media; it is itself hashed by the manifest below.
         */
        files["datapackage.json"] = datapackage(input, files).toString(2).toByteArray()

        // Fingerprints. Manifest and signatures are the ones not hashed, and say so by not being listed.
        val hashed = files.entries.sortedBy { it.key }
            .map { Triple(it.key, hex(sha256(it.value)), it.value.size.toLong()) }

        /**
         * Built after the fingerprints are taken, so manifest.json cannot list itself.
         * signatures.json does not exist yet and is added later by sign.
         */
        val manifest = JSONObject()
            .put("format", FORMAT)
            .put("version", VERSION)
            .put("profile", input.profile.name.lowercase())
            .put("account", input.account)
            .put("period", JSONObject().put("from", iso(input.from)).put("to", iso(input.to)))
            .put("created", iso(input.created))
            .put("producer", input.producer)
            .put("prev", input.prev ?: JSONObject.NULL)
            .put("counts", JSONObject().put("occurrences", occ.size).put("media", media.size)
                .put("tables", if (input.profile == Profile.PERSONAL) input.tables.size else 0))
            .put("media_policy", input.mediaPolicy.name.lowercase())
            .put("cell_res_max", r.serverCellRes)
            .put("files", JSONArray(hashed.map {
                JSONObject().put("path", it.first).put("sha256", it.second).put("bytes", it.third)
            }))
            .put("root", merkleRoot(hashed.map { it.first to it.second }))
            .put("anchor", JSONObject().put("chain", "hone").put("status", "requested"))
        /**
         * Pretty-printed with indent 2. Its exact bytes are what manifestHash and every signature
         * cover, so any change of formatting invalidates existing signatures.
         */
        files[MANIFEST] = manifest.toString(2).toByteArray()
        /**
         * Sorting by path gives a stable order for callers, for example so that zip sees the
         * entries in the same order every time.
         */
        return files.entries.sortedBy { it.key }.associate { it.key to it.value }
    }

    /** Hash of manifest.json; signatures are made over it. */
    fun manifestHash(files: Map<String, ByteArray>): String = hex(sha256(files.getValue(MANIFEST)))

    /**
     * Canonical form of what gets signed. The signature covers exactly this,
     * so two people can each add their own without stepping on each other.
     */
    fun signingBytes(manifestHash: String): ByteArray =
        "HONE-ARCHIVE-1\n$manifestHash".toByteArray()

    /**
     * Add a signature over the manifest. Changing any file changes the manifest
     * hash, so every signature already in the file stops meaning anything.
     */
    fun sign(files: Map<String, ByteArray>, by: String, keyId: String, alg: String,
             sign: (ByteArray) -> ByteArray): Map<String, ByteArray> {
        // Throws NoSuchElementException if manifest.json is missing, because manifestHash uses
        // getValue.
        val mh = manifestHash(files)
        // Existing signatures are kept as they are, including ones over an older manifest; check
        // later skips those whose manifest field does not match.
        val existing = files[SIGNATURES]?.let { JSONObject(it.decodeToString()).getJSONArray("signatures") } ?: JSONArray()
        existing.put(JSONObject()
            .put("by", by).put("key", keyId).put("alg", alg)
            .put("manifest", mh)
            .put("sig", b64(sign(signingBytes(mh)))))
        // Map plus returns a new map with signatures.json replaced, so the caller's map is left
        // unchanged and can be signed again by someone else.
        return files + (SIGNATURES to JSONObject().put("signatures", existing).toString(2).toByteArray())
    }

    /**
     * Coarsens the cell to the server resolution and drops it for sensitive or invalid ones.
     * On PUBLIC the id becomes Hone's id, or a hash of ours.
     */
    private fun clean(o: Occurrence, p: Profile, r: KitNumbers): Occurrence {
        // A cell survives only if the sighting is not sensitive and Grid.valid accepts it. It is
        // then replaced by its parent at r.serverCellRes, so a sensitive record keeps only its
        // town.
        val cell = o.cell?.takeIf { !o.sensitive && Grid.valid(it) }?.let { Grid.parent(it, r.serverCellRes) }
        return when (p) {
            Profile.PERSONAL -> o.copy(cell = cell)
            // When honeId is null the id becomes "h:" plus 32 hex chars (128 bits) of the SHA-256
            // of the stored id. The same stored id always yields the same public id, so the media
            // links still match.
            Profile.PUBLIC -> o.copy(
                id = o.honeId ?: "h:" + hex(sha256(o.id.encodeToByteArray())).take(32),
                cell = cell,
            )
        }
    }


    private const val DWC = "http://rs.tdwg.org/dwc/terms/"
    private const val DC = "http://purl.org/dc/terms/"
    /**
     * Public because the term IRIs written into meta.xml use it as their prefix.
     */
    const val NS = "https://archive-terms.example/terms/hone-archive/"

    // Each column's name and the term IRI that meta.xml gives it, so a harvester can place it in Darwin Core.
    private val OCC: List<Pair<String, String>> = listOf(
        "occurrenceID" to DWC + "occurrenceID",
        "basisOfRecord" to DWC + "basisOfRecord",
        "eventDate" to DWC + "eventDate",
        "scientificName" to DWC + "scientificName",
        "vernacularName" to DWC + "vernacularName",
        "kingdom" to DWC + "kingdom",
        "class" to DWC + "class",
        "taxonRank" to DWC + "taxonRank",
        "decimalLatitude" to DWC + "decimalLatitude",
        "decimalLongitude" to DWC + "decimalLongitude",
        "coordinateUncertaintyInMeters" to DWC + "coordinateUncertaintyInMeters",
        "geodeticDatum" to DWC + "geodeticDatum",
        "locationID" to DWC + "locationID",
        "municipality" to DWC + "municipality",
        "countryCode" to DWC + "countryCode",
        "recordedBy" to DWC + "recordedBy",
        "identifiedBy" to DWC + "identifiedBy",
        "identificationVerificationStatus" to DWC + "identificationVerificationStatus",
        "license" to DC + "license",
        "honeSource" to NS + "source",
        "honeConfidence" to NS + "confidence",
        "honeCell" to NS + "h3Cell",
        "honeSightingId" to NS + "sightingId",
        "honeSignature" to NS + "signature",
    )

    /**
     * The empty term on the first column makes metaXmlFields skip it; meta.xml names that column
     * only through coreid index 0.
     */
    private val MED: List<Pair<String, String>> = listOf(
        "occurrenceID" to "",                       // core id, not a property
        "type" to DC + "type",
        "format" to DC + "format",
        "identifier" to DC + "identifier",
        "created" to DC + "created",
        "license" to DC + "license",
        "honeSha256" to NS + "sha256",
        "honeBytes" to NS + "bytes",
        "honeSeconds" to NS + "seconds",
        "honeStorage" to NS + "storage",
    )

    /** Table names a PERSONAL archive refuses to carry. */
    private val FORBIDDEN = setOf("here", "live", "recent", "homes", "home", "locations", "positions")

    /** One cleaned occurrence to one CSV row. The first column is always the id the multimedia rows point at. */
    private fun occRow(o: Occurrence, input: Input): List<String?> {
        // The returned list must match OCC column for column, in the same order, because csv
        // writes it under OCC's names and occurrences reads it back by those names.
        val published = input.profile == Profile.PUBLIC
        val centre = o.cell?.let { Grid.center(it) }
        // The rule, stated once: a cell gets its own radius, a town gets nothing (null means unknown, never
        // a guessed 0), a miss stays a miss.
        val uncert = o.cell?.let {
            // Uncertainty is the greatest great-circle distance from the cell's centre to any
            // vertex of its boundary, rounded to whole metres. A cell whose farthest vertex is
            // 1234.6 m away gives "1235".
            val (la, lo) = Grid.center(it)
            Grid.boundary(it).maxOf { (a, b) -> metres(la, lo, a, b) }.roundToLong()
        }
        return listOf(
            o.id,
            if (o.machine) "MachineObservation" else "HumanObservation",
            iso(o.at), o.latin, o.vernacular, "Animalia", "Aves", "species",
            centre?.let { fixed(it.first, 5) },
            centre?.let { fixed(it.second, 5) },
            uncert?.toString(),
            if (centre != null) "WGS84" else null,
            o.cell?.let { "h3:$it" },
            o.town, o.country,
            if (published) null else input.handle,   // recordedBy only on PERSONAL
            o.model,                                 // identifiedBy is the model that listened, or nothing
            o.verified ?: "unverified",
            input.license,
            o.source,
            o.confidence?.let { fixed(it, 3) },
            o.cell,
            o.honeId, o.honeSig,
        )
    }

    /**
     * The file name is the declared content hash, so two media items with the same bytes and
     * format share one path.
     */
    private fun mediaPath(m: Media): String = "media/${m.sha256}.${ext(m.format)}"

    /** One row of multimedia.csv, pointing at its occurrence by id. */
    private fun medRow(m: Media, p: MediaPolicy): List<String?> = listOf(
        m.occurrence,
        if (m.sound) "Sound" else "StillImage",
        m.format,
        m.storage ?: if (p == MediaPolicy.INLINE && m.inline != null) mediaPath(m) else null,
        m.created?.let { iso(it) },
        m.license,
        m.sha256, m.bytes.toString(),
        m.seconds?.let { fixed(it, 2) },
        m.storage,
    )

    /**
     * Any MIME type not in this list, or blank, gets "bin"; matching ignores case.
     */
    private fun ext(mime: String): String = when (mime.lowercase()) {
        "image/jpeg" -> "jpg"; "image/png" -> "png"; "image/webp" -> "webp"
        "audio/flac" -> "flac"; "audio/ogg" -> "ogg"; "audio/mpeg" -> "mp3"; "audio/wav", "audio/x-wav", "audio/wave" -> "wav"
        else -> "bin"
    }

    /** The <field> lines of one <core> or <extension>. The id column is named by index="0", not by term. */
    private fun metaXmlFields(fields: List<Pair<String, String>>): String =
        fields.withIndex()
            .filter { it.value.second.isNotEmpty() }                   // occurrenceID has no term of its own
            .joinToString("\n") { """    <field index="${it.index}" term="${it.value.second}"/>""" }

    /**
     * Says both CSVs use a comma separator, LF line ends, double-quote enclosure and one header
     * line, which is exactly what csv and quoteCsv produce.
     */
    private fun metaXml(): String =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<archive xmlns=\"http://rs.tdwg.org/dwc/text/\" metadata=\"eml.xml\">\n" +
            "  <core encoding=\"UTF-8\" fieldsTerminatedBy=\",\" linesTerminatedBy=\"\\n\" fieldsEnclosedBy=\"&quot;\" ignoreHeaderLines=\"1\" rowType=\"${DWC}Occurrence\">\n" +
            "    <files><location>occurrence.csv</location></files>\n" +
            "    <id index=\"0\"/>\n" +
            metaXmlFields(OCC) +
            "\n  </core>\n" +
            "  <extension encoding=\"UTF-8\" fieldsTerminatedBy=\",\" linesTerminatedBy=\"\\n\" fieldsEnclosedBy=\"&quot;\" ignoreHeaderLines=\"1\" rowType=\"http://rs.gbif.org/terms/1.0/Multimedia\">\n" +
            "    <files><location>multimedia.csv</location></files>\n" +
            "    <coreid index=\"0\"/>\n" +
            metaXmlFields(MED) +
            "\n  </extension>\n" +
            "</archive>\n"

    /**
     * pubDate is the UTC calendar date of created, so two builds with the same created give the
     * same eml.xml.
     */
    private fun eml(i: Input): String {
        val d = Instant.fromEpochSeconds(i.created).toLocalDateTime(TimeZone.UTC).date
        // The first ten characters of the ISO instant are the calendar date part. The personal
        // title prefers the handle and falls back to the account.
        val who = if (i.profile == Profile.PERSONAL) {
            "Birderlands record for ${i.handle ?: i.account}, ${iso(i.from).take(10)} to ${iso(i.to).take(10)}"
        } else "Bird sightings from Hone listeners, ${iso(i.from).take(10)} to ${iso(i.to).take(10)}"
        val rights = i.license ?: "Your own record. Use it however you like."
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<eml:eml xmlns:eml=\"https://eml.ecoinformatics.org/eml-2.2.0\" packageId=\"${escapeXml(i.account)}-${i.from}-${i.to}\" system=\"hone-archive\" xml:lang=\"${escapeXml(i.lang)}\">\n" +
            "  <dataset>\n" +
            "    <title>${escapeXml(who)}</title>\n" +
            "    <creator><organizationName>${escapeXml(i.producer)}</organizationName></creator>\n" +
            "    <pubDate>$d</pubDate>\n" +
            "    <language>${escapeXml(i.lang)}</language>\n" +
            "    <abstract><para>Bird sightings heard or seen by a Hone listener. Places are H3 cells, never exact points. Sensitive species carry only a town.</para></abstract>\n" +
            "    <intellectualRights><para>${escapeXml(rights)}</para></intellectualRights>\n" +
            "    <contact><organizationName>${escapeXml(i.producer)}</organizationName><electronicMailAddress>${escapeXml(i.contact)}</electronicMailAddress></contact>\n" +
            "  </dataset>\n" +
            "</eml:eml>\n"
    }

    /**
     * Hashes the file's current bytes, so the path must already be in the map or getValue throws.
     * Every column is declared as a string, whatever it holds.
     */
    private fun datapackageResource(files: Map<String, ByteArray>, name: String, path: String,
                                    title: String, fields: List<String>): JSONObject =
        JSONObject()
            .put("name", name).put("path", path).put("title", title)
            .put("profile", "tabular-data-resource").put("format", "csv").put("mediatype", "text/csv").put("encoding", "utf-8")
            .put("hash", "sha256:" + hex(sha256(files.getValue(path)))).put("bytes", files.getValue(path).size)
            .put("schema", JSONObject().put("fields", JSONArray(fields.map {
                JSONObject().put("name", it).put("type", "string")
            })))

    /**
     * Resources appear in a fixed order: occurrence, multimedia, then personal tables in input
     * order, then media files sorted by path.
     */
    private fun datapackage(i: Input, f: Map<String, ByteArray>): JSONObject {
        val resources = JSONArray()
        resources.put(datapackageResource(f, "occurrence", "birds/occurrence.csv",
            "Bird sightings (Darwin Core)", OCC.map { it.first }))
        resources.put(datapackageResource(f, "multimedia", "birds/multimedia.csv",
            "Recordings and photos (GBIF multimedia)", MED.map { it.first }))
        if (i.profile == Profile.PERSONAL) for (t in i.tables) {
            resources.put(
                datapackageResource(
                    f,
                    t.name,
                    "tables/" + t.name + ".csv",
                    t.title,
                    t.fields
                )
            )
        }
        // Media resources are named "media-" plus the first 16 characters of the hash taken from
        // the file name.
        for (p in f.keys.sorted().filter { it.startsWith("media/") })
            resources.put(JSONObject().put("name", "media-" + p.substringAfter('/').substringBefore('.').take(16)).put("path", p)
                .put("hash", "sha256:" + hex(sha256(f.getValue(p)))).put("bytes", f.getValue(p).size))
        // The package name keeps only letters and digits of the lowercased account, so "Ann.B"
        // with a start date in any year becomes "hone-archive-annb-" followed by that start date.
        return JSONObject()
            .put("profile", "tabular-data-package")
            .put("name", "hone-archive-" + i.account.lowercase().filter { it.isLetterOrDigit() } + "-" + iso(i.from).take(10))
            .put("title", if (i.profile == Profile.PERSONAL) "Birderlands record" else "Hone bird sightings")
            .put("created", iso(i.created))
            .put("licenses", JSONArray().put(JSONObject().put("name", i.license ?: "personal").put("title", i.license ?: "Your own record")))
            .put("hone", JSONObject().put("format", FORMAT).put("version", VERSION).put("profile", i.profile.name.lowercase()))
            .put("resources", resources)
    }

    /**
     * The counts are those passed in by build, after cleaning and dropping; the tables line
     * appears only on PERSONAL.
     */
    private fun readme(i: Input, occ: Int, med: Int): String {
        val who = if (i.profile == Profile.PERSONAL) "Your Birderlands record" else "Hone bird sightings"
        return buildString {
            appendLine(who)
            appendLine()
            appendLine("From ${iso(i.from).take(10)} to ${iso(i.to).take(10)}: $occ sightings, $med recordings and photos.")
            appendLine()
            appendLine("birds/occurrence.csv   your sightings, one per row. Opens in any spreadsheet.")
            appendLine("birds/multimedia.csv   your recordings and photos: what they are and their fingerprint.")
            if (i.profile == Profile.PERSONAL) appendLine("tables/                your game record: score, towns, friends, invites and more.")
            appendLine("manifest.json          the fingerprint of every file. If anything changes, the record no longer checks out.")
            appendLine("signatures.json        Birderlands' signature on that list.")
            appendLine()
            appendLine("Places are areas (H3 cells), never your exact position. Keep this file: Birderlands can check it")
            appendLine("and bring your record back if you lose your phone. Questions: ${i.contact}")
        }
    }

    /** Always the same shape: a header, one line per row, fields quoted only where needed, a trailing LF. */
    private fun csv(head: List<String>, rows: List<List<String?>>): ByteArray {
        // The header goes through quoteCsv as well, so a column name holding a comma stays a
        // single field.
        val sb = StringBuilder()
        sb.append(head.joinToString(",") { quoteCsv(it) }).append('\n')
        for (row in rows) sb.append(row.joinToString(",") { quoteCsv(it ?: "") }).append('\n')
        return sb.toString().encodeToByteArray()
    }

    private fun quoteCsv(s: String): String {
        // Line breaks become spaces; a field is quoted only when it holds a comma, a quote or edge spaces.
        val t = s.replace('\r', ' ').replace('\n', ' ')
        // Fields are quoted only when needed: "a,b" becomes "\"a,b\"", and say "hi" becomes a
        // quoted field with each inner quote doubled. A plain word is written bare, and null
        // arrives here already as an empty string.
        if (t.none { it == ',' || it == '"' } && !t.startsWith(' ') && !t.endsWith(' ')) return t
        return '"' + t.replace("\"", "\"\"") + '"'
    }

    /** Parse what [csv] wrote. */
    fun parseCsv(s: String): List<List<String>> {
        // A small state machine over characters. field collects the current value, cur the current
        // row, and inQuotes says whether separators count as text.
        val out = mutableListOf<List<String>>()
        var cur = mutableListOf<String>()
        val field = StringBuilder()
        var inQuotes = false
        var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                // A doubled quote inside quotes is one literal quote and the index skips the
                // second one. Any other quote ends the quoted part, and text after it is still
                // appended to the same field.
                inQuotes && c == '"' -> if (i + 1 < s.length && s[i + 1] == '"') {
                    field.append('"'); i++                      // escaped quote
                } else inQuotes = false                         // closing quote
                inQuotes -> field.append(c)                     // includes commas and newlines inside quotes
                // Outside quotes a '\r' is dropped and a '\n' ends the row, so a file with CRLF line endings
                // reads the same as one with LF. Inside quotes it is kept as text.
                c == '\n' || c == '\r' -> { if (c == '\n') { cur.add(field.toString()); field.clear(); out.add(cur); cur = mutableListOf() } }
                c == '"' -> inQuotes = true
                c == ',' -> { cur.add(field.toString()); field.clear() }
                else -> field.append(c)
            }
            i++
        }
        // Flushes a last row that has no trailing newline. After a final '\n' both are empty, so
        // no blank extra row is added, and an empty input gives an empty list.
        if (field.isNotEmpty() || cur.isNotEmpty()) { cur.add(field.toString()); out.add(cur) }
        return out
    }

    /**
     * Haversine distance with a mean Earth radius in metres. The inputs are degrees and are
     * converted to radians first.
     */
    private fun metres(aLat: Double, aLon: Double, bLat: Double, bLon: Double): Double {
        val R = 6371008.8
        val dLat = (bLat - aLat).toRadians(); val dLon = (bLon - aLon).toRadians()
        // h is the haversine of the central angle; 2·R·asin(√h) turns it back into an arc length
        // in metres.
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(aLat.toRadians()) * cos(bLat.toRadians()) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * R * asin(sqrt(h))
    }
    private fun Double.toRadians() = this * (PI / 180.0)
    private fun escapeXml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * Whole epoch seconds rendered as an ISO-8601 instant in UTC by kotlinx.datetime, the form
     * used in every CSV, XML and JSON file.
     */
    fun iso(t: Long): String = Instant.fromEpochSeconds(t).toString()
    /**
     * Returns null instead of throwing on a malformed date, which lets check and occurrences treat
     * bad dates as missing.
     */
    private fun unIso(s: String): Long? = runCatching { Instant.parse(s).epochSeconds }.getOrNull()

    fun sha256(b: ByteArray): ByteArray = net.ixrora.birderlands.engine.archive.sha256(b)
    fun hex(b: ByteArray): String = b.hex()
    fun b64(b: ByteArray): String = b64url(b)
    fun unb64(s: String): ByteArray = unb64url(s)

    // ── merkle ────────────────────────────────────────────────────────

    /** leaf = sha256("leaf\n"path"\n"hash); parent = sha256("node\n"left||right); an odd leaf is promoted as-is. */
    fun merkleRoot(entries: List<Pair<String, String>>): String {
        // Leaves are sorted by path first, so the root does not depend on list order. Each leaf
        // binds the path to its hash, so renaming a file changes the root even when the bytes stay
        // the same.
        var level = entries.sortedBy { it.first }
            .map { hex(sha256("leaf\n${it.first}\n${it.second}".encodeToByteArray())) }
        // An empty list still gets a fixed root, the hash of the word "empty", so check can
        // compare it like any other.
        if (level.isEmpty()) return hex(sha256("empty".encodeToByteArray()))
        // Pairs are hashed level by level. With three leaves a, b, c the first level gives
        // [node(a,b), c] and the next gives node(node(a,b), c), with c carried up unchanged.
        while (level.size > 1) level = level.chunked(2).map {
            if (it.size == 1) it[0] else hex(sha256("node\n${it[0]}${it[1]}".encodeToByteArray()))
        }
        return level[0]
    }

    // ── verify ────────────────────────────────────────────────────────

    /**
     * The checker. Returns what holds and what doesn't. Anyone can run this
     * against anyone else's archive. [trust] decides which keys count; that is
     * the import UI's question, not this one's.
     */
    data class Check(
        val ok: Boolean,
        val problems: List<String>,
        val manifestHash: String?,
        val account: String?,
        val profile: String?,
        val signedBy: List<String>,
        val from: Long?, val to: Long?,
        val prev: String?,
        val root: String?,
    )

    /**
     * trust maps a key id and algorithm to a verifier taking the signed bytes and the signature,
     * or to null for a key that should not count. A problem is recorded as text instead of being
     * thrown, except for manifest entries lacking path or sha256, where getString throws.
     */
    fun check(files: Map<String, ByteArray>, trust: (key: String, alg: String) -> ((ByteArray, ByteArray) -> Boolean)?): Check {
        val problems = mutableListOf<String>()
        /**
         * Without a manifest nothing else can be checked, so it returns at once with that single
         * problem.
         */
        val manifestBytes = files[MANIFEST] ?: return Check(false, listOf("no manifest.json"), null, null, null, emptyList(), null, null, null, null)
        val mh = hex(sha256(manifestBytes))
        val m = runCatching { JSONObject(manifestBytes.decodeToString()) }.getOrNull()
            ?: return Check(false, listOf("manifest.json is not JSON"), mh, null, null, emptyList(), null, null, null, null)

        if (m.optString("format") != FORMAT) problems += "not a hone archive"
        /**
         * Only the major parts are compared; a manifest with no version gives "" and is reported.
         */
        if (m.optString("version").substringBefore('.') != VERSION.substringBefore('.')) problems += "unknown version ${m.optString("version")}"

        val claimed = mutableListOf<Pair<String, String>>()
        /**
         * A missing file list is reported, and checking goes on with an empty list, so every file
         * present then shows up as not listed.
         */
        val listed = m.optJSONArray("files") ?: run { problems += "no file list"; JSONArray() }
        for (i in 0 until listed.length()) {
            val o = listed.getJSONObject(i)
            val path = o.getString("path"); val want = o.getString("sha256")
            claimed += path to want
            val bytes = files[path]
            when {
                bytes == null -> problems += "missing $path"
                // An entry lacking "bytes" reads as -1 and so is reported as a size change. The
                // hash is compared only when the size matches, so each file reports at most one
                // problem.
                bytes.size.toLong() != o.optLong("bytes", -1) -> problems += "size changed: $path"
                hex(sha256(bytes)) != want -> problems += "changed: $path"
            }
        }
        // Files present that the manifest does not know about are as much news as files missing.
        val known = claimed.map { it.first }.toSet() + MANIFEST + SIGNATURES
        /**
         * manifest.json and signatures.json are always allowed to be present without being listed.
         */
        for (p in files.keys) if (p !in known) problems += "not listed: $p"

        val root = m.optString("root")
        /**
         * The root is rebuilt from the claimed hashes rather than the actual bytes, so it shows
         * whether the listing itself was altered; the byte checks above cover the rest.
         */
        if (merkleRoot(claimed) != root) problems += "root doesn't match"

        val validSigners = mutableListOf<String>()
        /**
         * A signatures file that is not JSON or lacks the array counts the same as having none.
         */
        val sigFile = files[SIGNATURES]?.let { runCatching { JSONObject(it.decodeToString()).getJSONArray("signatures") }.getOrNull() }
        if (sigFile != null) for (i in 0 until sigFile.length()) {
            val s = sigFile.getJSONObject(i)
            // Only signatures over this exact manifest hash count; any change to the manifest
            // silently drops all earlier ones.
            if (s.optString("manifest") != mh) continue        // signed over a different file: old news
            // Keys that trust returns null for are skipped without a problem; only the final count
            // matters.
            val verify = trust(s.optString("key"), s.optString("alg")) ?: continue
            // A verifier that throws, or a sig that fails to decode, counts as a failed signature
            // instead of ending the check.
            if (runCatching { verify(signingBytes(mh), unb64(s.getString("sig"))) }.getOrDefault(false))
                validSigners += s.optString("by")
        }
        /**
         * ok therefore needs at least one trusted, valid signature, on top of all files matching.
         */
        if (validSigners.isEmpty()) problems += "no trusted signature"

        val period = m.optJSONObject("period")
        return Check(
            ok = problems.isEmpty(),
            problems = problems,
            manifestHash = mh,
            account = m.optString("account").ifEmpty { null },
            profile = m.optString("profile").ifEmpty { null },
            signedBy = validSigners,
            from = period?.optString("from")?.let(::unIso),
            to = period?.optString("to")?.let(::unIso),
            prev = m.opt("prev") as? String,
            root = root,
        )
    }

    // ── zip ───────────────────────────────────────────────────────────

    /** Put an archive in the wire envelope, every entry stamped with [at]. */
    fun zip(files: Map<String, ByteArray>, at: Long = 0L): ByteArray = Zip.write(files, at)

    // ── unzip ─────────────────────────────────────────────────────────

    /**
     * Read what [zip] wrote. Names are checked before any byte is inflated.
     *
     * @param maxBytes a ceiling on how much all entries together may declare.
     * @param maxFiles a ceiling on the number of entries.
     */
    fun unzip(bytes: ByteArray, maxBytes: Long = KitRules().archiveMaxBytes.toLong(), maxFiles: Int = 10_000): Map<String, ByteArray> {
        // Keeps the envelope's entry order. The result is keyed by name, and a repeated name is
        // rejected below.
        val out = linkedMapOf<String, ByteArray>()
        val entries = Zip.entries(bytes)
        // The entry count is limited before any entry is read.
        require(entries.size <= maxFiles) { "too many files" }
        var total = 0L
        for (e in entries) {
            // Entries whose name ends in '/' are skipped before the path check, so a directory
            // entry never fails safePath.
            if (e.name.endsWith("/")) continue                 // directories carry nothing
            val name = e.name
            require(safePath(name)) { "unsafe path $name" }
            require(name !in out) { "duplicate $name" }
            // The limit uses each entry's declared size and is checked before Zip.data reads its
            // bytes; a negative size is rejected outright.
            total += e.size
            // total is a running sum, so with maxBytes 100 and entries declaring 60 and 50, the
            // second one fails.
            require(e.size >= 0 && total <= maxBytes) { "archive too big" }
            out[name] = Zip.data(bytes, e)
        }
        return out
    }

    /**
     * A name may not be absolute, may not climb out with '.' or '..', and may not contain a backslash
     * that a windows path would read as a separator.
     */
    private fun safePath(p: String): Boolean = when {
        // "/etc/x" and "a\b" are rejected here; an empty name is rejected too.
        p.isEmpty() || p.startsWith("/") || p.contains('\\') -> false
        // An empty segment rejects "a//b" and "a/"; "." and ".." segments reject names such as
        // "a/../b" or "./a".
        p.split('/').any { it == ".." || it == "." || it.isEmpty() } -> false
        else -> true
    }

    // ── read back ─────────────────────────────────────────────────────

    /**
     * Check first. This only looks at what [check] already vouched for.
     * Trusting a number in a file because the file is there is a choice, and
     * it is the import screen's choice, not the reader's.
     */
    fun occurrences(files: Map<String, ByteArray>): List<Occurrence> {
        // Reads whatever CSV is present and does not call check itself; a missing file or an empty
        // CSV gives an empty list.
        val text = files["birds/occurrence.csv"]?.decodeToString() ?: return emptyList()
        val rows = parseCsv(text); if (rows.isEmpty()) return emptyList()
        val head = rows.first()
        // Columns are found by header name, not position, so reordered columns still read
        // correctly. A missing column maps to -1, which get then treats as absent.
        val idx = OCC.associate { (term, _) -> term to head.indexOf(term) }
        // An index outside the row, which covers a short row or the -1 of a missing column, gives
        // null, and so does an empty cell.
        fun get(row: List<String>, name: String): String? = idx[name]?.takeIf { it in row.indices }?.let { row[it] }?.ifEmpty { null }
        // A row is skipped when it lacks an id, a parseable eventDate or a scientificName. Any
        // other missing value becomes null, an empty source or false.
        return rows.drop(1).mapNotNull { row ->
            val id = get(row, "occurrenceID") ?: return@mapNotNull null
            // A malformed date drops the row here, because unIso returns null instead of throwing.
            val at = unIso(get(row, "eventDate") ?: return@mapNotNull null) ?: return@mapNotNull null
            Occurrence(
                id = id,
                at = at,
                latin = get(row, "scientificName") ?: return@mapNotNull null,
                vernacular = get(row, "vernacularName"),
                cell = get(row, "honeCell"),
                town = get(row, "municipality"),
                country = get(row, "countryCode"),
                source = get(row, "honeSource").orEmpty(),
                machine = get(row, "basisOfRecord") == "MachineObservation",
                confidence = get(row, "honeConfidence")?.toDoubleOrNull(),
                model = get(row, "identifiedBy"),
                sensitive = get(row, "honeCell") == null && get(row, "municipality") != null,
                honeId = get(row, "honeSightingId"),
                honeSig = get(row, "honeSignature"),
                verified = get(row, "identificationVerificationStatus"),
            )
        }
    }

}
