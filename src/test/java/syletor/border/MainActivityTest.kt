package syletor.border

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.color.utilities.Hct
import com.google.android.material.color.utilities.MaterialDynamicColors
import com.google.android.material.color.utilities.SchemeTonalSpot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Writes a plain JPEG of [w]x[h] in [color] with the given EXIF tags; returns its file Uri. */
fun writePhoto(name: String, w: Int, h: Int, color: Int, tags: Map<String, String> = emptyMap()): Uri {
    val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, name)
    val photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    if (tags.isNotEmpty()) ExifInterface(file).apply { tags.forEach { (k, v) -> setAttribute(k, v) }; saveAttributes() }
    return Uri.fromFile(file)
}

val canon = mapOf(ExifInterface.TAG_MAKE to "Canon", ExifInterface.TAG_MODEL to "EOS R5", ExifInterface.TAG_LENS_MODEL to "RF50mm")

/** Every job of JOBS.md, driven as a user drives the running app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1200dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val vm: AppViewModel get() { lateinit var v: AppViewModel; scenario.onActivity { v = ViewModelProvider(it)[AppViewModel::class.java] }; return v }

    private fun start() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    /** The settings store outlives a test in this JVM: each test starts from the app's defaults. */
    @Before
    fun resetSettings() = runBlocking {
        SettingsStore(context).run { setLine1Font(FontCatalog.DEFAULT_LINE1); setLine2Font(FontCatalog.DEFAULT_LINE2); setDefaultText1(""); setDefaultText2("") }
    }

    @After
    fun close() { if (::scenario.isInitialized) scenario.close() }

    private fun restart() { scenario.close(); start() }

    /** Taps the pick button and answers the system photo picker with [uris] (none: cancelled). */
    private fun pick(vararg uris: Uri) {
        compose.onNode(hasText("Pick photos").or(hasText("add more", substring = true))).performClick()
        scenario.onActivity {
            val shadow = shadowOf(it)
            val request = shadow.nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.action)
            val data = Intent()
            if (uris.isNotEmpty()) data.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { u -> addItem(ClipData.Item(u)) } }
            shadow.receiveResult(request.intent, if (uris.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        }
        compose.waitForIdle()
    }

    private fun expected(uri: Uri, line1: String, line2: String, font1: String = FontCatalog.DEFAULT_LINE1, font2: String = FontCatalog.DEFAULT_LINE2) =
        ImageProcessor.renderPreview(context, uri, ImageProcessor.TextStyle(line1, line2,
            FontCatalog.typeface(context, font1), FontCatalog.typeface(context, font2)))!!

    private fun awaitPreview(bitmap: Bitmap) = compose.waitUntil(5000) { vm.preview?.sameAs(bitmap) == true }

    /** System back, once the screen has settled. */
    private fun back() { compose.waitForIdle(); scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }

    private fun shows(text: String, substring: Boolean = false) = compose.onNodeWithText(text, substring).assertExists()

    @Test
    fun startShowsTheEditor() {
        start()
        listOf("Border M8", "Pick photos", "Editor", "Settings").forEach { shows(it) }
    }

    @Test
    fun pickAddsOnlyNewPhotosAndCancelChangesNothing() {
        start()
        val a = writePhoto("a.jpg", 200, 150, Color.RED)
        val b = writePhoto("b.jpg", 150, 200, Color.BLUE)
        pick(a, b)
        shows("Picked 2 — add more"); shows("Text for photo 1/2", substring = true)
        compose.waitUntil(5000) { vm.preview != null }
        compose.onNodeWithContentDescription("Preview").assertExists()
        listOf("Thumbnail 1", "Thumbnail 2").forEach { compose.onNodeWithContentDescription(it).assertExists() }
        pick(b, writePhoto("c.jpg", 100, 100, Color.GREEN))
        shows("Picked 3 — add more")
        pick()
        shows("Picked 3 — add more"); shows("Text for photo 1/3", substring = true)
    }

    @Test
    fun perPhotoTextFillsExifAndFallsBack() {
        start()
        val a = writePhoto("a.jpg", 200, 150, Color.RED, canon)
        pick(a, writePhoto("b.jpg", 150, 200, Color.BLUE))
        awaitPreview(expected(a, "Canon EOS R5", "RF50mm"))
        compose.onNodeWithText("Title").performTextInput("{camera} {lens} {iso}")
        awaitPreview(expected(a, "Canon EOS R5 RF50mm", "RF50mm"))
        compose.onNodeWithContentDescription("Thumbnail 2").performClick()
        shows("Text for photo 2/2", substring = true)
        compose.onNodeWithText("{camera} {lens} {iso}").assertDoesNotExist()
    }

    @Test
    fun thumbnailAndSwipeSwitchPhotos() {
        start()
        pick(writePhoto("a.jpg", 200, 150, Color.RED), writePhoto("b.jpg", 150, 200, Color.BLUE))
        compose.onNodeWithContentDescription("Thumbnail 2").performClick()
        shows("Text for photo 2/2", substring = true)
        compose.onNodeWithContentDescription("Thumbnail 1").performClick()
        compose.waitUntil(5000) { vm.preview != null }
        compose.onNodeWithContentDescription("Preview").performTouchInput { swipeLeft() }
        shows("Text for photo 2/2", substring = true)
        compose.onNodeWithContentDescription("Preview").performTouchInput { swipeRight() }
        shows("Text for photo 1/2", substring = true)
    }

    @Test
    fun removeKeepsTextsAlignedAndSelectionInRange() {
        start()
        pick(writePhoto("a.jpg", 200, 150, Color.RED), writePhoto("b.jpg", 150, 200, Color.BLUE), writePhoto("c.jpg", 100, 100, Color.GREEN))
        listOf("A", "B", "C").forEachIndexed { i, t ->
            compose.onNodeWithContentDescription("Thumbnail ${i + 1}").performClick()
            compose.onNodeWithText("Title").performTextInput(t)
        }
        compose.onAllNodesWithText("✕")[1].performClick()
        shows("Text for photo 2/2", substring = true); shows("C")
        compose.onNodeWithContentDescription("Thumbnail 1").performClick()
        shows("A")
        compose.onAllNodesWithText("✕")[0].performClick()
        compose.onAllNodesWithText("✕")[0].performClick()
        shows("Pick photos")
        compose.waitUntil(5000) { vm.preview == null }
    }

    @Test
    fun saveWritesOneFramedJpegPerPhoto() {
        start()
        val a = writePhoto("a.jpg", 200, 150, Color.RED, canon)
        val b = writePhoto("b.jpg", 150, 200, Color.BLUE)
        pick(a, b)
        compose.onNodeWithContentDescription("Thumbnail 2").performClick()
        compose.onNodeWithText("Title").performTextInput("Second")
        compose.onNodeWithText("Add borders & save (2)").performClick()
        compose.waitUntil(10000) { vm.message != null }
        shows("Saved 2/2 to Pictures/BorderM8")

        val saved = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID), "${MediaStore.Images.Media.RELATIVE_PATH} LIKE ?",
            arrayOf("Pictures/BorderM8%"), MediaStore.Images.Media._ID)!!.use { c ->
            List(c.count) { c.moveToNext(); Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)) }
        }.map { uri -> context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) } }
        assertEquals(2, saved.size)
        val (first, second) = saved
        assertTrue(first.width > 200 && first.height > 150 && second.width > 150 && second.height > 200)
        for (framed in saved) assertEquals(Color.WHITE, framed.getPixel(1, 1) or 0x0F0F0F)
        // Photo 1 carries its EXIF camera and lens in the band, photo 2 only its own short title.
        val dark1 = darkInBand(first, 150); val dark2 = darkInBand(second, 200)
        assertTrue("$dark1 > $dark2 > 0", dark1 > dark2 && dark2 > 0)
    }

    private fun darkInBand(framed: Bitmap, photoHeight: Int): Int {
        val top = framed.height - (framed.height - photoHeight) * 3 / 4
        return (top until framed.height).sumOf { y -> (0 until framed.width).count { x -> Color.red(framed.getPixel(x, y)) < 128 } }
    }

    @Test
    fun saveDoesNotCountAPhotoThatCannotBeRead() {
        start()
        pick(writePhoto("a.jpg", 200, 150, Color.RED), Uri.fromFile(File(context.cacheDir, "gone.jpg")))
        compose.onNodeWithText("Add borders & save (2)").performClick()
        compose.waitUntil(10000) { vm.message != null }
        shows("Saved 1/2 to Pictures/BorderM8")
    }

    @Test
    fun defaultTextsPreviewSaveAndFillBlankFields() {
        start()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Default Title").performTextInput("  My Studio ")
        compose.onNodeWithText("Default Description").performTextInput("{camera}")
        shows("My Studio"); shows("Sony ILCE-7M4")
        compose.onNodeWithText("Save").performClick()
        shows("Saved")
        // The store writes in the background: the app is left once it has.
        compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { SettingsStore(context).defaultText2.first() } == "{camera}" }
        restart()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Default Title").assert(hasText("My Studio"))
        compose.onNodeWithText("Default Description").assert(hasText("{camera}"))
        shows("Saved")
        compose.onNodeWithText("Editor").performClick()
        val a = writePhoto("a.jpg", 200, 150, Color.RED, canon)
        pick(a)
        awaitPreview(expected(a, "My Studio", "Canon EOS R5"))
    }

    @Test
    fun fontChoiceIsStoredAndUsed() {
        start()
        val a = writePhoto("a.jpg", 200, 150, Color.RED, canon)
        pick(a)
        awaitPreview(expected(a, "Canon EOS R5", "RF50mm"))
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Fonts").performClick()
        compose.onNodeWithText("Solway").performClick()
        compose.onNodeWithText("Caudex").performClick()
        compose.onNodeWithText("Literata").performClick()
        compose.onNodeWithText("Lora").performClick()
        awaitPreview(expected(a, "Canon EOS R5", "RF50mm", "caudex", "lora"))
        restart()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Fonts").performClick()
        shows("Caudex"); shows("Lora")
    }

    @Test
    fun variablesListShowsEveryTokenAndBackReturnsToTheTab() {
        start()
        compose.onNodeWithText("Settings").performClick()
        val link = "You can use variables like {camera} — tap to see all"
        compose.onNodeWithText(link).performClick()
        shows("Available Variables")
        for (v in Template.pickable) {
            shows("Example: ${v.example}")
        }
        compose.onNodeWithContentDescription("Back").performClick()
        shows("Default Texts")
        compose.onNodeWithText(link).performClick()
        back()
        shows("Default Texts")
    }

    @Test
    fun backAsksBeforeExit() {
        start()
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        back()
        shows("Exit app?")
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Exit app?").assertDoesNotExist()
        assertFalse(activity.isFinishing)
        back()
        compose.onNodeWithText("Exit").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "+xxhdpi")
    fun seedColourThemesTheApp() {
        Settings.Secure.putString(context.contentResolver, "theme_customization_overlay_packages",
            """{"android.theme.customization.system_palette":"#3366CC"}""")
        start()
        val primary = MaterialDynamicColors().primary().getArgb(SchemeTonalSpot(Hct.fromInt(0xFF3366CC.toInt()), false, 0.0))
        compose.waitForIdle()
        lateinit var screen: Bitmap
        scenario.onActivity {
            val view = it.window.decorView
            screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { b -> view.draw(Canvas(b)) }
        }
        // "Pick photos" is drawn in the primary colour.
        assertTrue((0 until screen.height).any { y -> (0 until screen.width).any { x -> screen.getPixel(x, y) == primary } })
    }
}
