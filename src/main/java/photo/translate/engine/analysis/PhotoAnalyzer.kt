/*
 * Samples background colors and masks a photo down to its text boxes, then paints translations
 * over those boxes. PhotoAnalyzer holds one bitmap, so setBitmap must come before analyzeColors or
 * cropBitmap, and release drops it. OverlayComposer draws on a mutable copy of the masked bitmap,
 * taking colors by block order.
 */
package photo.translate.engine.analysis

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.talpa.translate.ocr.datasource.RenderSource

class ScaleConfig(val rotation: Int)

class OcrResult(val blocks: List<Block>) {
    class Block(val rect: RectF)
}

class Translator(var scaleConfig: ScaleConfig? = null, var ocrResult: OcrResult? = null)

class PhotoAnalyzer {
    private var bitmap: Bitmap? = null

    fun setBitmap(bitmap: Bitmap) { this.bitmap = bitmap }

    fun release() { bitmap = null }

    /**
     * Uses the top-left pixel of each box as that box's background color, and throws if no bitmap
     * is set.
     */
    fun analyzeColors(boxes: Array<Rect>) = boxes.map { bitmap!!.getPixel(it.left, it.top) }.toIntArray()

    fun cropBitmap(boxes: Array<Rect>): Bitmap? {
        val source = bitmap ?: return null
        // The new bitmap starts fully transparent, so only areas inside boxes hold source pixels.
        val cropped = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(cropped).apply { boxes.forEach { drawBitmap(source, it, it, null) } }
        return cropped
    }

    fun getOverlayComposer() = OverlayComposer()
}

class OverlayComposer {
    fun compose(source: RenderSource, scaleConfig: ScaleConfig, ocrResult: OcrResult, transResult: List<String>): Bitmap? {
        val bitmap = source.croppedBitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        ocrResult.blocks.map { it.rect }.zip(transResult).forEachIndexed { i, (rect, text) ->
            paint.color = source.bgColors[i]
            canvas.drawRect(rect, paint)
            // Flipping the RGB bits keeps alpha, so an opaque blue background gives yellow text.
            paint.color = paint.color xor 0xFFFFFF
            paint.textSize = rect.height()
            // This only shrinks text: at size 10, text measuring 40 in a 20-wide box ends up at
            // size 5.
            paint.textSize *= minOf(1f, rect.width() / paint.measureText(text))
            canvas.drawText(text, rect.left, rect.bottom - paint.descent(), paint)
        }
        return bitmap
    }
}
