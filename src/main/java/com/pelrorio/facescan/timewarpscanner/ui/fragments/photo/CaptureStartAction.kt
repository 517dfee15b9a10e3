/*
 * Starts a scan when capture is tapped. It copies the fragment's stepSize into ScanState.scanStep,
 * rewinds scanPosition to 0 and gives the fragment a fresh empty composite. It hides the idle
 * layout, and the result layout while attached, then sets isCapturing so the analyzer begins
 * taking strips. While attached it also hides settings, every camera control, their option buttons
 * and the capture button.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.photo

import android.view.View
import state.ScanState

internal class CaptureStartAction(private val wrap: FragmentPhotoWrap) : () -> Unit {

    override fun invoke() {

        ScanState.scanStep = wrap.stepSize
        ScanState.scanPosition = 0

        // Nulling the fields and then calling resetBitmap leaves warpBitmap as a new, transparent
        // 480 by 636 bitmap.
        wrap.warpBitmap = null
        wrap.bitmapList = null
        wrap.resetBitmap()

        if(wrap.isAdded){
            wrap.binding!!.resultLayout.visibility = View.GONE
        }
        wrap.binding!!.idleLayout.visibility = View.GONE

        ScanState.isCapturing = true



        if (wrap.isAdded) {

            wrap.binding!!.settingsLayout.visibility = View.GONE

            // CAMERA CONTROLS
            wrap.binding!!.timerButton.visibility = View.GONE
            wrap.binding!!.switchCameraButton.visibility = View.GONE
            wrap.binding!!.speedButton.visibility = View.GONE
            wrap.binding!!.segmentButton.visibility = View.GONE

            wrap.binding!!.timer5Button.visibility = View.GONE
            wrap.binding!!.timer10Button.visibility = View.GONE
            wrap.binding!!.timerOffButton.visibility = View.GONE

            wrap.binding!!.speedHalfButton.visibility = View.GONE
            wrap.binding!!.speedFullButton.visibility = View.GONE
            wrap.binding!!.speedQuarterButton.visibility = View.GONE


            wrap.binding!!.captureButton.visibility = View.GONE


        }

    }
}
