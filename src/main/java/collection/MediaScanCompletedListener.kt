/*
 * Given to a media scanner request, this receives the scanned path and content Uri; the Uri is
 * ignored, and either may be null.
 */
package collection

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

/** The media scan's callback after a delete: it only logs the scanned path. */
class MediaScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
  override fun onScanCompleted(path: String?, uri: Uri?) {
    Log.i("MediaScan", "Scanned $path")
  }
}
