/*
 * Runs Glide's Rotate on an immutable copy of the input bitmap, never on the caller's bitmap
 * itself.
 */
package photo.translate.engine.image.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.Rotate

// OcrRenderer recycles input and result: rotate a copy, match no cached result.
class RotateTransformation(rotation: Int) : Rotate(rotation) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int) =
        super.transform(pool, toTransform.copy(toTransform.config!!, false), outWidth, outHeight)

    /**
     * Only the same instance counts as equal, so two transformations with equal rotation still
     * differ.
     */
    override fun equals(other: Any?) = this === other
}
