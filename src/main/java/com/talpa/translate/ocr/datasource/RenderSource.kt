/*
 * Pairs an optional cropped bitmap with per-block background colors.
 */
package com.talpa.translate.ocr.datasource

import android.graphics.Bitmap

class RenderSource(val croppedBitmap: Bitmap?, val bgColors: IntArray)
