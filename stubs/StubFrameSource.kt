// Stands in for the camera's image stream, which Robolectric's cameras never deliver: hands an
// ImageAnalysis.Analyzer YUV_420_888 frames of 640x480 (or the size given) made from a picture,
// laid out as camera HALs commonly lay them out (a Y plane, then interleaved V/U with the U and V
// planes' pixel stride 2), wrapped in an ImageProxy as CameraX wraps an android.media.Image.
package stubs

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import java.nio.ByteBuffer

class StubFrameSource(picture: Bitmap, private val width: Int = 640, private val height: Int = 480) {
  private val nv21 = toNv21(Bitmap.createScaledBitmap(picture, width, height, false))

  /** Hands the analyzer count frames, one after another, as the camera would; answers how many it left open. */
  fun feed(analyzer: ImageAnalysis.Analyzer, count: Int) =
    List(count) { FrameImage().also { analyzer.analyze(Frame(it)) } }.count { it.open }

  /** RGB to the JPEG (full-range BT.601) YCbCr; chroma is the mean of each 2x2 block. */
  private fun toNv21(bitmap: Bitmap): ByteArray {
    val argb = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
    val out = ByteArray(width * height * 3 / 2)
    val cb = DoubleArray(width * height / 4)
    val cr = DoubleArray(width * height / 4)
    for (i in argb.indices) {
      val r = argb[i] shr 16 and 0xff
      val g = argb[i] shr 8 and 0xff
      val b = argb[i] and 0xff
      out[i] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().coerceIn(0, 255).toByte()
      val block = (i / width / 2) * (width / 2) + (i % width) / 2
      cb[block] += (-0.168736 * r - 0.331264 * g + 0.5 * b) / 4
      cr[block] += (0.5 * r - 0.418688 * g - 0.081312 * b) / 4
    }
    for (block in cb.indices) {
      out[width * height + 2 * block] = (cr[block] + 128).toInt().coerceIn(0, 255).toByte()
      out[width * height + 2 * block + 1] = (cb[block] + 128).toInt().coerceIn(0, 255).toByte()
    }
    return out
  }

  private inner class FramePlane(private val buffer: ByteBuffer, private val pixelStride: Int) : Image.Plane() {
    override fun getRowStride() = width
    override fun getPixelStride() = pixelStride
    override fun getBuffer(): ByteBuffer = buffer
  }

  private inner class FrameImage : Image() {
    private val ySize = width * height
    private val planes = arrayOf<Plane>(
      FramePlane(ByteBuffer.wrap(nv21, 0, ySize).slice(), 1),
      FramePlane(ByteBuffer.wrap(nv21, ySize + 1, ySize / 2 - 1).slice(), 2),
      FramePlane(ByteBuffer.wrap(nv21, ySize, ySize / 2 - 1).slice(), 2)
    )

    init {
      mIsImageValid = true
    }

    val open get() = mIsImageValid

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = this@StubFrameSource.width
    override fun getHeight() = this@StubFrameSource.height
    /**
     * Gives a new time on every call, whereas a real Image keeps one timestamp for its frame.
     */
    override fun getTimestamp() = System.nanoTime()
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    override fun close() {
      // Only marks the image closed; unlike android.media.Image, its planes stay readable
      // afterwards instead of throwing IllegalStateException.
      mIsImageValid = false
    }
  }

  private class Frame(private val image: Image) : ImageProxy {
    private var crop = Rect(0, 0, image.width, image.height)
    /**
     * The rotation is always 90, even for the front lens, whereas CameraX derives it from the
     * bound camera's sensor orientation.
     */
    private val info: ImageInfo = ImmutableImageInfo.create(TagBundle.emptyBundle(), image.timestamp, 90, Matrix(), 0)

    override fun close() = image.close()
    override fun getCropRect() = crop
    override fun setCropRect(rect: Rect?) {
      crop = rect ?: Rect(0, 0, image.width, image.height)
    }
    override fun getFormat() = image.format
    override fun getHeight() = image.height
    override fun getWidth() = image.width
    override fun getPlanes() = image.planes.map { plane ->
      object : ImageProxy.PlaneProxy {
        override fun getRowStride() = plane.rowStride
        override fun getPixelStride() = plane.pixelStride
        override fun getBuffer() = plane.buffer
      }
    }.toTypedArray<ImageProxy.PlaneProxy>()
    override fun getImageInfo() = info
    override fun getImage() = image
  }
}
