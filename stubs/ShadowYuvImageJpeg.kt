// Stands in for android.graphics.YuvImage's native JPEG encoder, which does nothing under
// Robolectric: a shadow whose compressToJpeg turns the NV21 data into pixels and writes them with
// Bitmap.compress. Pixels are real only under @GraphicsMode(NATIVE).
package stubs

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.YuvImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

@Implements(YuvImage::class)
class ShadowYuvImageJpeg {
  @field:RealObject
  private lateinit var yuvImage: YuvImage

  /** Decodes the NV21 rectangle with the JPEG (full-range BT.601) YCbCr equations. */
  @Implementation
  protected fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
    val data = yuvImage.yuvData
    val (yStride, vuStride) = yuvImage.strides.let { it[0] to it[1] }
    val vuStart = yStride * yuvImage.height
    val pixels = IntArray(rectangle.width() * rectangle.height())
    // This shadow checks no bounds, so a rectangle reaching past the image fails with an index
    // error, whereas YuvImage throws IllegalArgumentException.
    for (y in rectangle.top until rectangle.bottom) for (x in rectangle.left until rectangle.right) {
      val lum = data[y * yStride + x].toInt() and 0xff
      val vu = vuStart + (y / 2) * vuStride + (x / 2) * 2
      val cr = (data[vu].toInt() and 0xff) - 128
      val cb = (data[vu + 1].toInt() and 0xff) - 128
      val r = (lum + 1.402 * cr).toInt().coerceIn(0, 255)
      val g = (lum - 0.344136 * cb - 0.714136 * cr).toInt().coerceIn(0, 255)
      val b = (lum + 1.772 * cb).toInt().coerceIn(0, 255)
      pixels[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
    }
    return Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
      .compress(Bitmap.CompressFormat.JPEG, quality, stream)
  }
}
