package syletor.border

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class AppViewModel(app: Application) : AndroidViewModel(app) {

    // ── images ──
    var uris by mutableStateOf<List<Uri>>(emptyList()); private set
    var selected by mutableStateOf(0); private set

    /** Per-image text, index-aligned with uris. */
    val titles = mutableStateListOf<String>()
    val descriptions = mutableStateListOf<String>()

    /** Per-image EXIF, index-aligned with uris. */
    private val exif = mutableStateListOf<ImageProcessor.ExifData>()

    var preview by mutableStateOf<Bitmap?>(null); private set
    var processing by mutableStateOf(false); private set
    var done by mutableStateOf(0); private set
    var total by mutableStateOf(0); private set
    var message by mutableStateOf<String?>(null)

    // ── settings ──
    private val settings = SettingsStore(app)
    var line1Font by mutableStateOf(FontCatalog.DEFAULT_LINE1); private set
    var line2Font by mutableStateOf(FontCatalog.DEFAULT_LINE2); private set
    // Default texts, used when an image's own field is blank.
    var defaultText1 by mutableStateOf(""); private set
    var defaultText2 by mutableStateOf(""); private set

    init {
        viewModelScope.launch {
            // The choose functions only persist, so the current font changes only when the store
            // emits here.
            settings.line1Font.collect { line1Font = it; refreshPreview() }
        }
        viewModelScope.launch {
            settings.line2Font.collect { line2Font = it; refreshPreview() }
        }
        viewModelScope.launch {
            // Defaults are read once; later changes come through saveDefaults, which sets these
            // fields directly.
            defaultText1 = settings.defaultText1.first()
            defaultText2 = settings.defaultText2.first()
            refreshPreview()
        }
    }

    private fun appCtx() = getApplication<Application>()

    fun loadUris(list: List<Uri>) {
        // Only URIs not already loaded are appended, so a repeated pick adds nothing and leaves
        // the text aligned by index.
        val fresh = list.filter { it !in uris }
        if (fresh.isEmpty()) { message = null; return }

        val base = uris.size
        uris = uris + fresh
        titles.addAll(List(fresh.size) { "" })
        descriptions.addAll(List(fresh.size) { "" })
        exif.addAll(List(fresh.size) { ImageProcessor.ExifData(emptyMap()) })
        if (base == 0) selected = 0
        // Clear any old message so it can't linger.
        message = null

        // Read EXIF off the main thread, then refresh the preview once.
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) {
                fresh.map { ImageProcessor.readExif(appCtx(), it) }
            }
            // Each result lands in its image's current slot, found by URI, so images removed
            // meanwhile shift nothing; a fresh image removed meanwhile is skipped.
            data.forEachIndexed { i, d -> uris.indexOf(fresh[i]).let { if (it >= 0) exif[it] = d } }
            refreshPreview()
        }
        // Renders at once with placeholder EXIF; the coroutine above refreshes again once the real
        // EXIF is stored.
        refreshPreview()
    }

    /** Remove one image from the list. Keeps all index-aligned state
     *  (titles/descriptions/exif) in sync, clamps the selection and
     *  refreshes the preview. */
    fun removeUri(index: Int) {
        if (index !in uris.indices) return
        uris = uris.toMutableList().also { it.removeAt(index) }
        if (index in titles.indices) titles.removeAt(index)
        if (index in descriptions.indices) descriptions.removeAt(index)
        if (index in exif.indices) exif.removeAt(index)
        // Removing an image before the selected one keeps the same image selected. Then the
        // selection is clamped into range: removing index 2 of 3 while it is selected leaves 1;
        // emptying the list gives -1, which is raised to 0.
        if (index < selected) selected--
        selected = selected.coerceAtMost(uris.size - 1).coerceAtLeast(0)
        if (uris.isEmpty()) { preview = null; message = null }
        refreshPreview()
    }

    // ── preview navigation ──

    /** Focus a tile to preview it. The selected image is also the one whose
     *  title/description get edited. */
    fun selectPreview(index: Int) {
        // Reselecting the current tile does not re-render.
        if (index !in uris.indices || index == selected) return
        selected = index
        refreshPreview()
    }

    // ── per-image text (edited in the shared dock) ──

    fun setTitle(value: String) {
        if (selected in titles.indices) { titles[selected] = value; refreshPreview() }
    }

    fun setDescription(value: String) {
        if (selected in descriptions.indices) { descriptions[selected] = value; refreshPreview() }
    }

    // ── fonts ──

    fun chooseLine1Font(key: String) {
        viewModelScope.launch { settings.setLine1Font(key) }
    }

    fun chooseLine2Font(key: String) {
        viewModelScope.launch { settings.setLine2Font(key) }
    }

    // ── defaults ──

    /** Save both defaults, refresh the preview and persist them. Per-image
     *  text is left untouched. */
    fun saveDefaults(d1: String, d2: String) {
        defaultText1 = d1
        defaultText2 = d2
        // Defaults now fill blank fields at render time, so update the preview
        // and persist — no need to overwrite (and destroy) per-image text.
        refreshPreview()
        viewModelScope.launch {
            settings.setDefaultText1(d1)
            settings.setDefaultText2(d2)
        }
    }

    /** Current image's camera. */
    fun exifModel(): String = exif.getOrNull(selected)?.camera ?: ""

    fun exifLens(): String = exif.getOrNull(selected)?.lens ?: ""

    // ── preview ──

    private var previewJob: Job? = null

    fun refreshPreview() {
        // Only the latest render lands: an older one still running would show stale text or fonts.
        previewJob?.cancel()
        // With no image at the selection, the preview is cleared.
        val uri = uris.getOrNull(selected) ?: run { preview = null; return }
        val style = styleFor(selected)
        previewJob = viewModelScope.launch {
            preview = withContext(Dispatchers.Default) {
                ImageProcessor.renderPreview(appCtx(), uri, style)
            }
        }
    }

    private fun styleFor(i: Int): ImageProcessor.TextStyle {
        val e = exif.getOrNull(i) ?: ImageProcessor.ExifData(emptyMap())
        // Per-image text, then the default preset, then EXIF. Resolved at
        // render time so defaults reflect immediately and never copy into a box.
        val rawT = titles.getOrNull(i)?.takeIf { it.isNotBlank() } ?: defaultText1
        // Blank or whitespace-only text falls back to the default, and a blank template result
        // falls back to EXIF below.
        val rawD = descriptions.getOrNull(i)?.takeIf { it.isNotBlank() } ?: defaultText2
        return ImageProcessor.TextStyle(
            line1 = Template.apply(rawT, e.values).ifBlank { e.camera },
            line2 = Template.apply(rawD, e.values).ifBlank { e.lens },
            font1 = FontCatalog.typeface(appCtx(), line1Font),
            font2 = FontCatalog.typeface(appCtx(), line2Font),
        )
    }

    // ── process (each image keeps ITS OWN title/description) ──

    fun process() {
        // Blocks a second run while one is still processing.
        if (uris.isEmpty() || processing) return
        viewModelScope.launch {
            processing = true; done = 0; total = uris.size; message = null
            var ok = 0
            // Styles are resolved before leaving the main thread, so every image uses the text and
            // fonts in effect when processing began.
            val styles = uris.indices.map { styleFor(it) }
            // Process every image using its OWN style; each save also gets
            // the image's index.
            withContext(Dispatchers.Default) {
                uris.forEachIndexed { i, uri ->
                    if (ImageProcessor.processAndSave(appCtx(), uri, styles[i], i) != null) ok++
                    done = i + 1
                }
            }
            processing = false
            message = "Saved $ok/$total to Pictures/BorderM8"
        }
    }
}
