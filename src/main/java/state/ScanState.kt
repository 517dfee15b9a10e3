/*
 * As a Kotlin object, these fields live for the whole process and keep their last values across
 * screen visits unless code resets them.
 */
package state

import android.Manifest
import androidx.camera.core.CameraSelector
import com.pelrorio.facescan.timewarpscanner.helpers.enum_.WARP_DIRECTION

/** Settings and progress of the current time-warp scan, shared by the photo screen and its actions. */
object ScanState {
  var cameraPermissions = arrayOf(Manifest.permission.CAMERA)
  var scanStep = 2
  var scanPosition = 0
  var isCapturing = false
  var warpDirection = WARP_DIRECTION.VERTICAL
  /**
   * The scan starts on the back camera.
   */
  var lensFacing = CameraSelector.LENS_FACING_BACK
  var isTorchOn = false
}
