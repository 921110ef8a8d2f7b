/*
 * Turns a photo plus a translator's OCR result into a translated image. createRenderSource rotates
 * the photo by the scale config's rotation, lets the photo analyzer sample background colors and
 * crop the OCR block boxes, then releases the analyzer. renderTranslation composes the translated
 * strings onto that source and rotates the result back.
 */
package photo.translate.engine.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import com.bumptech.glide.Glide
import com.talpa.translate.ocr.datasource.RenderSource
import photo.translate.engine.analysis.PhotoAnalyzer
import photo.translate.engine.analysis.Translator
import photo.translate.engine.image.transform.RotateTransformation

class OcrRenderer(
    private val context: Context,
    private val photoAnalyzer: PhotoAnalyzer,
) : ImageRenderer {

    override fun createRenderSource(bitmap: Bitmap, translator: Translator): RenderSource {
        // Unlike renderTranslation, this throws when the scale config is missing.
        val scaleConfig = translator.scaleConfig!!
        val rotation = scaleConfig.rotation

        // submit().get() blocks until Glide finishes, so call this off the main thread.
        val rotatedBitmap =  Glide.with(context)
            .asBitmap()
            .load(bitmap)
            .transform(RotateTransformation(rotation))
            .submit()
            .get()

        photoAnalyzer.setBitmap(rotatedBitmap)
        val ocrResult = checkNotNull(translator.ocrResult)
        // Each float rectangle is rounded to whole pixels, e.g. left 10.4 and right 20.6 become 10
        // and 21.
        val boxes = ocrResult.blocks.map { it.rect.toRect() }

        // Colors and crop are computed from the same boxes in OCR block order.
        val bgColors = photoAnalyzer.analyzeColors(boxes.toTypedArray())
        val croppedBitmap = photoAnalyzer.cropBitmap(boxes.toTypedArray())
        // Both analyses must run before release, since they read the bitmap passed to setBitmap.
        photoAnalyzer.release()
        rotatedBitmap.recycle()

        return RenderSource(
            croppedBitmap,
            bgColors,
        )
    }

    override fun renderTranslation(
        renderSource: RenderSource,
        transResult: List<String>,
        translator: Translator
    ): Bitmap? {

        val composer = photoAnalyzer.getOverlayComposer()

        return  translator.let {
            // A missing scale config or OCR result yields null instead of throwing.
            val scaleConfig = it.scaleConfig ?: return@let null
            val ocrResult = it.ocrResult ?: return@let null
            val renderedBitmap =
                composer.compose(
                    source = renderSource,
                    scaleConfig = scaleConfig,
                    ocrResult = ocrResult,
                    transResult = transResult
                )
            // Rotate the rendered bitmap back to the original orientation
            val rotation = -scaleConfig.rotation
            renderedBitmap?.let {
                val rotatedBitmap = Glide.with(context)
                    .asBitmap()
                    .load(renderedBitmap)
                    .transform(RotateTransformation(rotation))
                    .submit()
                    .get()
                // The composed bitmap is recycled once the rotated copy exists; a null composition
                // returns null.
                renderedBitmap.recycle()
                rotatedBitmap
            }
        }
    }

}

interface ImageRenderer {
    fun createRenderSource(bitmap: Bitmap, translator: Translator): RenderSource
    fun renderTranslation(renderSource: RenderSource, transResult: List<String>, translator: Translator): Bitmap?
}

fun RectF.toRect() = Rect().also { round(it) }
