/*
 * Checks under Robolectric that OcrRenderer overlays a translated block on a photo. A 40x20 blue
 * image with one 20x10 block at the origin is rendered, then its size and sampled pixels are
 * asserted.
 */
package photo.translate.engine.render

import android.graphics.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import photo.translate.engine.analysis.*
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OcrRendererTest {
    @Test
    fun rendersTranslationOverBlock() {
        val photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val translator = Translator(ScaleConfig(90), OcrResult(listOf(OcrResult.Block(RectF(0f, 0f, 20f, 10f)))))
        val renderer = OcrRenderer(RuntimeEnvironment.getApplication(), PhotoAnalyzer())
        lateinit var result: Bitmap
        // Both calls run on a worker thread, and the join ensures result is assigned before the
        // assertions read it.
        thread { result = renderer.renderTranslation(renderer.createRenderSource(photo, translator), listOf("a"), translator)!! }.join()
        assertEquals(40 to 20, result.width to result.height)
        assertEquals(Color.BLUE, result.getPixel(0, 0))
        // Pixel 39,0 lies outside the block, so it must be fully transparent.
        assertEquals(0, result.getPixel(39, 0))
        // Indices 0..199 cover x 0..9 and y 0..19, and at least one of those pixels must differ
        // from blue.
        assertTrue((0 until 200).any { result.getPixel(it % 10, it / 10) != Color.BLUE })
    }
}
