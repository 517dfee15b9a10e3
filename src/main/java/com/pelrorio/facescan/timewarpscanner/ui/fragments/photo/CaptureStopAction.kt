/*
 * Ends a scan, and also runs after a successful save. resetState rewinds the position, empties the
 * composite, shows the idle layout and clears isCapturing. While attached, settings, four camera
 * controls and the capture button become visible again, and the torch is turned off if ScanState
 * records it as on.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.photo

import android.view.View
import state.ScanState

internal class CaptureStopAction(private val wrap: FragmentPhotoWrap) : () -> Unit {

    override fun invoke() {

        wrap.resetState()

        if (wrap.isAdded) {

            wrap.binding!!.settingsLayout.visibility = View.VISIBLE


            // CAMERA CONTROLS
            wrap.binding!!.timerButton.visibility = View.VISIBLE
            wrap.binding!!.switchCameraButton.visibility = View.VISIBLE
            wrap.binding!!.speedButton.visibility = View.VISIBLE
            wrap.binding!!.segmentButton.visibility = View.VISIBLE


            wrap.binding!!.captureButton.visibility = View.VISIBLE

        }

        // switch the torch off after a capture
        if (ScanState.isTorchOn) {
            wrap.camera?.cameraControl?.enableTorch(false)
        }

    }
}
