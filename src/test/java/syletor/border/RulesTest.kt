package syletor.border

import android.app.Application
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun templateDropsMissingTokensAndCollapsesSpaces() {
        val values = mapOf("camera" to "Sony")
        assertEquals("Sony x", Template.apply(" {camera}  {lens}\tx ", values))
        assertEquals("{a-b} Sony", Template.apply("{a-b} {camera}", values))
        assertEquals("", Template.apply("{lens}", values))
    }

    @Test
    fun seedColourIsParsedFromTheSecureSetting() {
        assertNull(SeedScheme.seedColor(app))
        fun seed(value: String): Int? {
            Settings.Secure.putString(app.contentResolver, "theme_customization_overlay_packages", value)
            return SeedScheme.seedColor(app)
        }
        fun palette(colour: String) = seed("""{"android.theme.customization.system_palette":"$colour"}""")
        assertEquals(0xFF3366CC.toInt(), palette("#3366CC"))
        assertEquals(0x803366CC.toInt(), palette("803366CC"))
        assertEquals(0xFF3366CC.toInt(), palette("-13408564"))
        assertNull(palette(" "))
        assertNull(palette("#33GG"))
        assertNull(seed("{not json"))
    }

    @Test
    fun unknownFontKeyFallsBackToTheFirstFont() {
        assertEquals("Caudex", FontCatalog.byKey("caudex").displayName)
        assertEquals(FontCatalog.fonts.first(), FontCatalog.byKey("comic"))
    }

    @Test
    fun exifIsReadIntoTheTemplateTokens() {
        val full = writePhoto("full.jpg", 40, 30, Color.GRAY, mapOf(
            ExifInterface.TAG_MAKE to "Sony", ExifInterface.TAG_MODEL to "ILCE-7M4",
            ExifInterface.TAG_LENS_MODEL to "FE 35mm F1.4 GM", ExifInterface.TAG_F_NUMBER to "1.4",
            ExifInterface.TAG_EXPOSURE_TIME to "0.004", ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY to "400",
            ExifInterface.TAG_FOCAL_LENGTH to "35/1", ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM to "52",
            ExifInterface.TAG_DATETIME_ORIGINAL to "2026:05:31 10:00:00", ExifInterface.TAG_EXPOSURE_BIAS_VALUE to "1/3",
            ExifInterface.TAG_ARTIST to "Jane Doe", ExifInterface.TAG_COPYRIGHT to "(c) 2026",
        ))
        val examples = Template.pickable.associate { it.token to it.example } + ("copyright" to "(c) 2026")
        assertEquals(examples, ImageProcessor.readExif(app, full).values)

        val sparse = writePhoto("sparse.jpg", 40, 30, Color.GRAY, mapOf(
            ExifInterface.TAG_MAKE to "Canon", ExifInterface.TAG_MODEL to "Canon EOS R5",
            ExifInterface.TAG_EXPOSURE_TIME to "2", ExifInterface.TAG_DATETIME to "2025:01:02 03:04:05",
        ))
        assertEquals(mapOf("camera" to "Canon EOS R5", "shutter" to "2s", "date" to "2025-01-02"),
            ImageProcessor.readExif(app, sparse).values)
        assertEquals(emptyMap<String, String>(), ImageProcessor.readExif(app, Uri.fromFile(File(app.cacheDir, "gone.jpg"))).values)
    }

    @Test
    fun photoStateStaysIndexAlignedOnRepeatedPickAndRemoval() {
        val vm = AppViewModel(app)
        val a = writePhoto("a.jpg", 40, 30, Color.RED, canon)
        val b = writePhoto("b.jpg", 40, 30, Color.BLUE)
        val c = writePhoto("c.jpg", 40, 30, Color.GREEN, mapOf(ExifInterface.TAG_MAKE to "Nikon", ExifInterface.TAG_MODEL to "Z 6"))
        vm.loadUris(listOf(a, b))
        vm.setTitle("A")
        vm.loadUris(listOf(b, c))
        assertEquals(listOf(a, b, c), vm.uris)
        assertEquals(listOf("A", "", ""), vm.titles.toList())
        vm.selectPreview(2)
        val end = System.currentTimeMillis() + 5000
        while (vm.exifModel().isEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Nikon Z 6", vm.exifModel())

        vm.removeUri(0)
        assertEquals(1, vm.selected)
        assertEquals("Nikon Z 6", vm.exifModel())
        assertEquals(listOf("", ""), vm.titles.toList())
        vm.removeUri(1)
        assertEquals(0, vm.selected)
        assertEquals("", vm.exifModel())

        // A removal while the EXIF of a new pick is still being read.
        vm.loadUris(listOf(a, c))
        vm.removeUri(0)
        while (vm.exifModel().isEmpty() && System.currentTimeMillis() < end + 5000) shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Canon EOS R5", vm.exifModel())
        vm.selectPreview(1)
        assertEquals("Nikon Z 6", vm.exifModel())
    }
}
