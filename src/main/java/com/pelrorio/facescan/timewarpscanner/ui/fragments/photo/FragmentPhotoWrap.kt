/*
 * Builds a time-warp picture from the live camera. CameraX feeds frames to WarpAnalyzer on the
 * main thread, and while ScanState.isCapturing is set each frame gives one strip of scanStep rows
 * or columns at scanPosition, pasted into warpBitmap at that same offset. scanPosition grows by
 * scanStep until it reaches 636 for vertical or 480 for horizontal scans; capture then ends and
 * the result layout appears. Scan settings live in ScanState, shared with CaptureStartAction and
 * CaptureStopAction, which the capture, stop and save buttons run. Saving writes warpBitmap on an
 * IO coroutine and, on success, resets the screen the way stop does.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.photo

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.TextureView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.common.util.concurrent.ListenableFuture
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.helpers.enum_.WARP_DIRECTION
import com.pelrorio.facescan.timewarpscanner.ui.fragments.base.BaseFragment
import databinding.FragmentPhotoWrapBinding
import extensions.recordError
import state.ScanState
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FragmentPhotoWrap : BaseFragment<FragmentPhotoWrapBinding>(R.layout.fragment_photo_wrap) {


    // CAMERA VARIABLES
    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    private var cameraSelector: CameraSelector? = null
    /**
     * The Camera returned by the preview-only bind in bindCameraUseCases; null until a bind
     * succeeds, and read by CaptureStopAction to turn the torch off.
     */
    internal var camera: Camera? = null

    private var preview: Preview? = null
    /**
     * Rebuilt with a new WarpAnalyzer on every bindCameraUseCases call, replacing the one made in
     * onViewCreatedOneTime.
     */
    private var imageAnalysis: ImageAnalysis? = null

    /**
     * Slide animations played when the timer and speed option buttons are shown or hidden.
     */
    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null

    // Warp variables
    internal var warpBitmap: Bitmap? = null
    internal var bitmapList: MutableList<Bitmap>? = null
    /**
     * Strip cut from the current frame, which mergeWarpBitmaps pastes into warpBitmap.
     */
    private var segmentBitmap: Bitmap? = null

    /**
     * Strip thickness in pixels, cycled 1, 2, 4 by the segment button and copied into
     * ScanState.scanStep only when a capture starts. 636 and 480 both divide evenly by 1, 2 and 4,
     * so scanPosition lands exactly on the limit, which the equality test in onCaptureStopped
     * needs; with step 4 a vertical scan takes 636 / 4 = 159 frames.
     */
    internal var stepSize = 2

    private var timerEnabled = true
    /**
     * 1 means the timer panel is closed and 2 means open; speedState uses the same values for the
     * speed panel.
     */
    private var timerState = 1
    private var speedState = 1

    /**
     * Added to the save coroutine's context; it only logs exceptions that reach it.
     */
    private val exceptionHandler = ExceptionHandler()

    private fun logError(tag: String, e: Throwable) = recordError(tag, e)


    companion object {

        const val DEFAULT_INDEX = 0

        // Size at which frames are read from the preview and the size of warpBitmap; the height is
        // the limit for vertical scans and the width for horizontal ones.
        const val CAMERA_IMAGE_ANALYZER_WIDTH = 480
        const val CAMERA_IMAGE_ANALYZER_HEIGHT = 636
        // Minimum milliseconds each captured frame takes; faster frames sleep off the rest in the
        // analyzer.
        const val CAMERA_IMAGE_ANALYZER_TIME_FRAME = 2L

        // Returns a new bitmap with the size and config of first. first is copied at the origin,
        // then second is drawn at y = axis for VERTICAL or x = axis for HORIZONTAL. For example,
        // axis 100 with a 480 by 2 vertical strip overwrites rows 100 and 101. first itself is not
        // modified; a null first throws, and a null second throws only when the direction is one
        // of these two.
        fun mergeWarpBitmaps(
            first: Bitmap?, second: Bitmap?,
            axis: Int,
            warp_direction: WARP_DIRECTION
        ): Bitmap {
            val createBitmap = Bitmap.createBitmap(first!!.width, first.height, first.config)
            val canvas = Canvas(createBitmap)

            canvas.drawBitmap(first, Matrix(), null)

            if (warp_direction === WARP_DIRECTION.VERTICAL)
                canvas.drawBitmap(
                    second!!,
                    0.0f,
                    axis.toFloat(),
                    null
                )

            if (warp_direction === WARP_DIRECTION.HORIZONTAL)
                canvas.drawBitmap(
                    second!!,
                    axis.toFloat(),
                    0.0f,
                    null
                )

            return createBitmap
        }

        // Converts a YUV_420_888 camera image to a Bitmap by laying the Y, V and U plane bytes end
        // to end as an NV21 array, compressing that to JPEG at quality 75 and decoding the JPEG.
        // The result keeps the image's unrotated width and height and carries JPEG loss.
        fun imageToBitmap(image: Image?): Bitmap {
            val planes = image!!.planes
            val yBuffer = planes[0].buffer
            val uBuffer = planes[1].buffer
            val vBuffer = planes[2].buffer

            val ySize = yBuffer.remaining()
            val uSize = uBuffer.remaining()
            val vSize = vBuffer.remaining()

            val nv21 = ByteArray(ySize + uSize + vSize)

            // Each bulk get copies from the buffer's current position and advances it, so the
            // sizes above are read before any copy is made.
            yBuffer[nv21, 0, ySize]
            vBuffer[nv21, ySize, vSize]
            uBuffer[nv21, ySize + vSize, uSize]

            val yuvImage = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
            val out = ByteArrayOutputStream()
            yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 75, out)

            val byteArray = out.toByteArray()
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // 1001 is the request code passed to requestPermissions in onViewCreatedOneTime. All
            // permissions are checked again instead of reading grantResults.
            1001 -> {
                if (ScanState.cameraPermissions.all {
                        ContextCompat.checkSelfPermission(
                            globalContext,
                            it
                        ) == PackageManager.PERMISSION_GRANTED
                    }
                ) {
                    // cameraProvider is assigned in the provider listener before that listener
                    // asks for permissions, so it is set by the time request 1001 returns.
                    bindCameraUseCases(cameraProvider)
                } else {
                    Toast.makeText(globalContext, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    /**
     * Clears the scan and leaves this screen; any exception is logged rather than rethrown.
     */
    override fun onHomeClicked() {
        try {
            resetState()
            popFrom(R.id.fragmentPhotoWrap)
        } catch (exp: Exception) {
            logError("ExceptionsTAG", exp)
        }
    }

    /**
     * Same reset and pop as home, done only while attached to an activity and without a catch.
     */
    override fun onBackPressed() {
        if (isAdded && activity != null) {
            resetState()
            popFrom(R.id.fragmentPhotoWrap)
        }
    }

    /**
     * Puts the timer and speed panels back to closed, so the next tap on either button opens its
     * panel.
     */
    override fun onViewReady() {
        timerEnabled = true
        timerState = 1
        speedState = 1
    }

    override fun onViewCreatedOneTime() {
        AnimationUtils.loadAnimation(globalContext, R.anim.rotate_open)
        AnimationUtils.loadAnimation(globalContext, R.anim.rotate_close)
        showAnimation = AnimationUtils.loadAnimation(globalContext, R.anim.from_bottom)
        hideAnimation = AnimationUtils.loadAnimation(globalContext, R.anim.to_bottom)

        if (isAdded) {
            try {

                binding!!.homeButton.setOnClickListener { onHomeClicked() }
                // Each tap builds a fresh action that holds only this fragment; all state it
                // changes lives in ScanState and the fragment's fields.
                binding!!.stopButton.setOnClickListener { CaptureStopAction(this).invoke() }
                binding!!.captureButton.setOnClickListener { CaptureStartAction(this).invoke() }
                // saveBitmapInGalary is a CoroutineScope extension, so the launch block's scope is
                // its receiver. The bitmap reference passed in is what gets saved, because
                // captured frames replace warpBitmap with new bitmaps rather than drawing into it.
                binding!!.saveButton.setOnClickListener { lifecycleScope.launch { saveBitmapInGalary(warpBitmap) } }

                // Direction is stored in ScanState and read fresh on every frame; the two
                // background drawables mark which button is selected.
                binding!!.verticalButton.setOnClickListener {
                    if (isAdded) {
                        binding!!.verticalButton.setBackgroundResource(R.drawable.alert_basic)
                        binding!!.horizontalButton.setBackgroundResource(R.drawable.alert_bordered)
                        ScanState.warpDirection = WARP_DIRECTION.VERTICAL
                    }
                }
                binding!!.horizontalButton.setOnClickListener {
                    if (isAdded) {
                        binding!!.horizontalButton.setBackgroundResource(R.drawable.alert_basic)
                        binding!!.verticalButton.setBackgroundResource(R.drawable.alert_bordered)
                        ScanState.warpDirection = WARP_DIRECTION.HORIZONTAL
                    }
                }

                // Cycles 1 → 2 → 4 → 1, and any other value is left as it is. The new size applies
                // from the next capture start.
                binding!!.segmentButton.setOnClickListener {
                    when (stepSize) {
                        1 -> stepSize = 2
                        2 -> stepSize = 4
                        4 -> stepSize = 1
                    }
                }
                // Flips the lens and rebinds so the new selector takes effect. If lensFacing is
                // neither value, it stays unchanged but the camera is still rebound.
                binding!!.switchCameraButton.setOnClickListener {
                    when (ScanState.lensFacing) {

                        CameraSelector.LENS_FACING_BACK -> {
                            ScanState.lensFacing = CameraSelector.LENS_FACING_FRONT
                            if (isAdded) {
                                binding!!.switchCameraButton.setImageResource(R.drawable.icon_front_camera)
                            }
                        }

                        CameraSelector.LENS_FACING_FRONT -> {
                            ScanState.lensFacing = CameraSelector.LENS_FACING_BACK
                            if (isAdded) {
                                binding!!.switchCameraButton.setImageResource(R.drawable.icon_back_camera)
                            }
                        }
                    }
                    bindCameraUseCases(cameraProvider)
                }
                // The main timer button and all three timer options only open or close the panel;
                // no timer value is stored here. The speed buttons below behave the same way.
                binding!!.timerButton.setOnClickListener { toggleTimerPanel() }

                binding!!.timer5Button.setOnClickListener { toggleTimerPanel() }
                binding!!.timer10Button.setOnClickListener { toggleTimerPanel() }
                binding!!.timerOffButton.setOnClickListener { toggleTimerPanel() }

                binding!!.speedButton.setOnClickListener { toggleSpeedPanel() }
                binding!!.speedQuarterButton.setOnClickListener { toggleSpeedPanel() }
                binding!!.speedHalfButton.setOnClickListener { toggleSpeedPanel() }
                binding!!.speedFullButton.setOnClickListener { toggleSpeedPanel() }

            } catch (exp: Exception) {
                logError("ExceptionsTAG", exp)
            }
        }

        if (isAdded) {
            // COMPATIBLE makes PreviewView render through a TextureView, which WarpAnalyzer needs
            // in order to read preview frames with getBitmap.
            binding!!.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            cameraProviderFuture = ProcessCameraProvider.getInstance(globalContext)

            // This analyzer serves until bindCameraUseCases builds its own. The main executor runs
            // analyze on the UI thread, so it may touch views directly, but its work, including
            // the sleep, holds up the UI.
            val imageAnalysisBuilder = ImageAnalysis.Builder()
            imageAnalysisBuilder.setTargetResolution(Size(480, 640))
            // With KEEP_ONLY_LATEST, frames that arrive while analyze is busy are dropped in
            // favour of the newest, so a slow device skips frames instead of queueing them. Each
            // analyzed frame still gives one strip, so a scan then spans a longer time rather than
            // having fewer strips.
            imageAnalysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)

            imageAnalysis = imageAnalysisBuilder.build()

            imageAnalysis!!.setAnalyzer(ContextCompat.getMainExecutor(globalActivity), WarpAnalyzer())

            // Runs on the main thread once the provider is ready. It binds straight away when
            // every permission in ScanState.cameraPermissions is already granted; otherwise
            // onRequestPermissionsResult binds after the user answers.
            cameraProviderFuture!!.addListener({
                // Used to bind the lifecycle of cameras to the lifecycle owner
                cameraProvider = cameraProviderFuture!!.get()
                // Check camera permissions if all permission granted
                // start camera else ask for the permission

                if (ScanState.cameraPermissions.all {
                        ContextCompat.checkSelfPermission(
                            globalContext,
                            it
                        ) == PackageManager.PERMISSION_GRANTED
                    }
                ) {

                    bindCameraUseCases(cameraProvider!!)

                } else requestPermissions(
                    ScanState.cameraPermissions,
                    1001
                )
            }, ContextCompat.getMainExecutor(globalActivity))

        }

        bitmapList = mutableListOf()

    }

    /**
     * Replaces every bound use case with a fresh preview and image analysis for
     * ScanState.lensFacing, both bound to the view lifecycle so they stop when the view is
     * destroyed. A null provider throws. camera keeps the result of the preview-only bind; the
     * second bind adds analysis with the same selector and owner.
     */
    fun bindCameraUseCases(provider: ProcessCameraProvider?) {

        provider!!.unbindAll()

        val pBuilder: Preview.Builder = Preview.Builder()
        // 480 by 640 is a target; CameraX picks the nearest size the device supports.
        pBuilder.setTargetResolution(Size(480, 640))

        preview = pBuilder.build()

        cameraSelector = CameraSelector.Builder()
            .requireLensFacing(ScanState.lensFacing)
            .build()

        val imageAnalysisBuilder = ImageAnalysis.Builder()
        imageAnalysisBuilder.setTargetResolution(Size(480, 640))
        imageAnalysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)

        imageAnalysis = imageAnalysisBuilder.build()
        imageAnalysis!!.setAnalyzer(ContextCompat.getMainExecutor(globalContext), WarpAnalyzer())

        // The surface provider routes preview frames into previewView, which the analyzer reads
        // from.
        preview!!.setSurfaceProvider(binding!!.previewView.surfaceProvider)

        camera = provider.bindToLifecycle(
            viewLifecycleOwner,
            cameraSelector!!,
            preview
        )

        provider.bindToLifecycle(
            viewLifecycleOwner,
            cameraSelector!!,
            imageAnalysis,
            preview
        )

    }

    /**
     * Paints a 10 px line in the primary colour across the frame, 5 px past index, to mark where
     * the scan is. For VERTICAL with index 100, the line runs at y = 105 across the full width. It
     * draws into the bitmap passed in, which the analyzer then shows in cameraImage.
     */
    private fun drawGuideLine(bitmap: Bitmap, warp_direction: WARP_DIRECTION, index: Int) {
        val output = Canvas(bitmap)
        val paint = Paint()
        paint.strokeWidth = 10.0f
        paint.color =
            ContextCompat.getColor(globalContext, R.color.colorPrimary)
        if (warp_direction === WARP_DIRECTION.VERTICAL) {
            // draw a line in horizontal direction
            val y = (index + 5).toFloat()
            output.drawLine(0.0f, y, bitmap.width.toFloat(), y, paint)
        } else if (warp_direction === WARP_DIRECTION.HORIZONTAL) {
            // draw a line in vertical direction
            val x = (index + 5).toFloat()
            output.drawLine(x, 0.0f, x, bitmap.height.toFloat(), paint)
        }
        output.drawBitmap(bitmap, 0.0f, 0.0f, null)
    }

    /**
     * Always allocates a new transparent 480 by 636 bitmap, so the composite starts empty and
     * matches the frame size the analyzer reads. It is shown in warpImage only while attached.
     */
    internal fun resetBitmap() {
        warpBitmap = Bitmap.createBitmap(
            CAMERA_IMAGE_ANALYZER_WIDTH,
            CAMERA_IMAGE_ANALYZER_HEIGHT,
            Bitmap.Config.ARGB_8888
        )
        // setting transparent background
        warpBitmap!!.eraseColor(Color.TRANSPARENT)
        if (isAdded) {
            binding!!.warpImage.setImageBitmap(warpBitmap)
        }
    }

    /**
     * Rewinds the scan, supplies a fresh empty composite, hides the result, shows the idle layout
     * and clears isCapturing so the analyzer stops taking strips. scanStep and warpDirection are
     * left as they are.
     */
    internal fun resetState() {
        ScanState.scanPosition = 0
        warpBitmap = null
        bitmapList = null
        resetBitmap()
        if(isAdded){
            binding!!.resultLayout.visibility = View.GONE
        }
        binding!!.idleLayout.visibility = View.VISIBLE
        ScanState.isCapturing = false
    }

    /**
     * For each frame it gets a bitmap, cuts and pastes one strip while capturing below the limit,
     * and ends the capture once the limit is reached. It then shows the frame in cameraImage and
     * closes the ImageProxy.
     */
    inner class WarpAnalyzer : ImageAnalysis.Analyzer {
        @SuppressLint("UnsafeOptInUsageError")
        override fun analyze(imageProxy: ImageProxy) {
            try {
                // Prefers the picture PreviewView is showing, read from its TextureView at exactly
                // 480 by 636, so the strips match what the user sees. When the preview is not
                // streaming through a TextureView, it falls back to converting the camera image.
                val bitmap = if (binding!!.previewView.previewStreamState.value === PreviewView.StreamState.STREAMING
                    && binding!!.previewView.getChildAt(0).javaClass == TextureView::class.java
                ) {

                    (binding!!.previewView.getChildAt(0) as TextureView).getBitmap(
                        CAMERA_IMAGE_ANALYZER_WIDTH,
                        CAMERA_IMAGE_ANALYZER_HEIGHT
                    )

                } else {

                    if (imageProxy.format == ImageFormat.YUV_420_888) {

                        // Rotating by 90 degrees swaps the converted image's width and height.
                        var bitmap = imageToBitmap(imageProxy.image)
                        val matrix = Matrix()
                        matrix.setRotate(90F)

                        bitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            matrix,
                            false
                        )

                        // mirror the frame for the front camera
                        if (ScanState.lensFacing == CameraSelector.LENS_FACING_FRONT) {
                            val scaleMatrix = Matrix()
                            scaleMatrix.preScale(1f, -1f)
                            bitmap = Bitmap.createBitmap(
                                bitmap!!,
                                0,
                                0,
                                bitmap.width,
                                bitmap.height,
                                scaleMatrix,
                                true
                            )
                        }
                        bitmap

                    } else null

                }

                // Frames that are neither streamed nor YUV_420_888 are closed and skipped without
                // touching the scan.
                if (bitmap == null) {
                    imageProxy.close()
                    return
                }


                // True while the position is below the limit: 636 for VERTICAL, or 480 for
                // HORIZONTAL with either lens. A horizontal scan with any other lensFacing value
                // goes straight to the stop branch.
                if (
                    (ScanState.scanPosition < CAMERA_IMAGE_ANALYZER_HEIGHT && ScanState.warpDirection == WARP_DIRECTION.VERTICAL)
                    || (ScanState.scanPosition < CAMERA_IMAGE_ANALYZER_WIDTH && ScanState.warpDirection == WARP_DIRECTION.HORIZONTAL && ScanState.lensFacing == CameraSelector.LENS_FACING_FRONT)
                    || (ScanState.scanPosition < CAMERA_IMAGE_ANALYZER_WIDTH && ScanState.warpDirection == WARP_DIRECTION.HORIZONTAL && ScanState.lensFacing == CameraSelector.LENS_FACING_BACK)
                ) {

                    // Outside a capture, the frame is only displayed below.
                    if (ScanState.isCapturing) {
                        Log.d("CheckAllValues", "2  ${ScanState.scanPosition}")

                        val startTime = System.currentTimeMillis()

                        // Guards so the merge below always has a composite to draw on.
                        if (warpBitmap == null) {
                            resetBitmap()
                        }

                        if (bitmapList == null) {
                            bitmapList = mutableListOf()
                        }

                        // A VERTICAL strip spans the full 480 width and scanStep rows starting at
                        // scanPosition; at position 10 with step 2 that is rows 10 and 11. A
                        // HORIZONTAL strip takes scanStep columns of the full 636 height. The
                        // frame must be at least that big or createBitmap throws, which the outer
                        // catch logs.
                        if (ScanState.warpDirection === WARP_DIRECTION.VERTICAL) {
                            segmentBitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                ScanState.scanPosition,
                                CAMERA_IMAGE_ANALYZER_WIDTH,
                                ScanState.scanStep
                            )

                        } else if (ScanState.warpDirection === WARP_DIRECTION.HORIZONTAL) {

                            segmentBitmap = Bitmap.createBitmap(
                                bitmap,
                                ScanState.scanPosition,
                                0,
                                ScanState.scanStep,
                                CAMERA_IMAGE_ANALYZER_HEIGHT
                            )

                        }

                        // Pasting at the same offset the strip was cut from means each band of the
                        // composite holds that band from a different moment, which produces the
                        // warp.
                        warpBitmap = mergeWarpBitmaps(
                            warpBitmap,
                            segmentBitmap,
                            ScanState.scanPosition,
                            ScanState.warpDirection
                        )
                        binding!!.warpImage.setImageBitmap(warpBitmap)
                        // Marks the current position on the frame that is shown below.
                        drawGuideLine(bitmap, ScanState.warpDirection, ScanState.scanPosition)
                        // Advances after pasting. With step 2, a vertical scan pastes 318 strips,
                        // and the 319th frame sees 636 and ends the capture.
                        ScanState.scanPosition += ScanState.scanStep

                        val endTime = System.currentTimeMillis()
                        val result = endTime - startTime
                        // Pads a captured frame to at least 2 ms; for example, 1 ms of work sleeps
                        // 1 ms. The sleep blocks the main thread the analyzer runs on.
                        if (result < CAMERA_IMAGE_ANALYZER_TIME_FRAME) {
                            try {
                                Thread.sleep(CAMERA_IMAGE_ANALYZER_TIME_FRAME - result)
                            } catch (exp: InterruptedException) {
                                logError("ExceptionsTAG", exp)
                            }
                        }
                    }
                } else {
                    // Reached once the position hits the limit; onCaptureStopped runs only for the
                    // first such frame, since it clears isCapturing.
                    Log.d("CheckAllValues", "1 ${ScanState.isCapturing}")
                    if (ScanState.isCapturing) {

                        Log.d("CheckAllValues", "3")

                        onCaptureStopped()
                    }
                }
                // Every frame that gets this far is shown, with the guide line when a strip was
                // taken.
                binding!!.cameraImage.setImageBitmap(bitmap)

                // Closing hands the image back to ImageAnalysis; it comes after all use of the
                // frame because the YUV path reads the image's planes.
                imageProxy.close()


            } catch (exp: Exception) {
                logError("ExceptionsTAG", exp)
                // A frame that failed is released too, or no further frame arrives.
                imageProxy.close()
            }

        }


    }

    /**
     * Inserts a MediaStore row named displayName under Pictures/<app name>, then compresses bitmap
     * into it at quality 95. A failed insert, a null output stream or a failed compress each throw
     * IOException; the row, if created, is deleted before rethrowing. Called only on Android Q and
     * above, where RELATIVE_PATH exists.
     */
    @Throws(IOException::class)
    private fun saveImageToMediaStore(
        context: Context, bitmap: Bitmap,
        format: Bitmap.CompressFormat, displayName: String
    ) {


        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        values.put(
            MediaStore.Images.Media.RELATIVE_PATH,
            Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name)
        )

        // Get the content resolver
        val resolver = context.contentResolver
        var uri: Uri? = null

        // Insert new MediaStore row and get the corresponding URI
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("Failed to create new MediaStore record.")

            // Open the output stream and save the bitmap
            resolver.openOutputStream(uri)?.use { outputStream ->
                if (!bitmap.compress(format, 95, outputStream)) {
                    throw IOException("Failed to save bitmap.")
                }
            } ?: throw IOException("Failed to open output stream.")

        } catch (e: IOException) {
            // Delete the entry if an error occurs
            uri?.let { resolver.delete(it, null, null) }
            throw e
        }
    }

    /**
     * Opens or closes the three timer options, driven by timerState. At 1 it shows them with the
     * slide-in animation, swaps the icon and moves to 2; otherwise it hides them and returns to 1.
     * Nothing happens while detached.
     */
    private fun toggleTimerPanel() {
        if (isAdded) {
            if (timerState == 1) {
                binding!!.timerButton.setImageDrawable(ContextCompat.getDrawable(globalContext, R.drawable.ic_baseline_horizontal_rule_24))

                binding!!.timer5Button.visibility = View.VISIBLE
                binding!!.timer10Button.visibility = View.VISIBLE
                binding!!.timerOffButton.visibility = View.VISIBLE

                binding!!.timer5Button.startAnimation(showAnimation)
                binding!!.timer10Button.startAnimation(showAnimation)
                binding!!.timerOffButton.startAnimation(showAnimation)

                timerState = 2
            } else {
                binding!!.timerButton.setImageDrawable(ContextCompat.getDrawable(globalContext, R.drawable.icon_timer))

                // INVISIBLE keeps the buttons' layout space, unlike the GONE that
                // CaptureStartAction sets.
                binding!!.timer5Button.visibility = View.INVISIBLE
                binding!!.timer10Button.visibility = View.INVISIBLE
                binding!!.timerOffButton.visibility = View.INVISIBLE

                binding!!.timer5Button.startAnimation(hideAnimation)
                binding!!.timer10Button.startAnimation(hideAnimation)
                binding!!.timerOffButton.startAnimation(hideAnimation)

                timerState = 1
            }


            Log.d(
                "TestAnimations",
                "startAnimations: controller=$timerState  speedcontroller=$speedState"
            )
            Log.d(
                "TestAnimations",
                "startAnimations: isSpeedVisible=${binding!!.speedButton.visibility}" +
                        "  isTimerVisible=${binding!!.timerButton.visibility}"
            )

        }


    }

    /**
     * Same open and close cycle as the timer panel, driven by speedState for the three speed
     * options.
     */
    private fun toggleSpeedPanel() {
        if (isAdded) {
            if (speedState == 1) {
                binding!!.speedButton.setImageDrawable(ContextCompat.getDrawable(globalContext, R.drawable.ic_baseline_horizontal_rule_24))

                binding!!.speedQuarterButton.visibility = View.VISIBLE
                binding!!.speedHalfButton.visibility = View.VISIBLE
                binding!!.speedFullButton.visibility = View.VISIBLE

                binding!!.speedQuarterButton.startAnimation(showAnimation)
                binding!!.speedHalfButton.startAnimation(showAnimation)
                binding!!.speedFullButton.startAnimation(showAnimation)

                speedState = 2
            } else {
                binding!!.speedButton.setImageDrawable(ContextCompat.getDrawable(globalContext, R.drawable.icon_speed))

                binding!!.speedQuarterButton.visibility = View.INVISIBLE
                binding!!.speedHalfButton.visibility = View.INVISIBLE
                binding!!.speedFullButton.visibility = View.INVISIBLE

                binding!!.speedQuarterButton.startAnimation(hideAnimation)
                binding!!.speedHalfButton.startAnimation(hideAnimation)
                binding!!.speedFullButton.startAnimation(hideAnimation)

                speedState = 1
            }


            Log.d(
                "TestAnimations",
                "startAnimationsSpeed: controller=$timerState  speedcontroller=$speedState"
            )
            Log.d(
                "TestAnimations",
                "startAnimationsSpeed: isSpeedVisible=${binding!!.speedButton.visibility}" +
                        "  isTimerVisible=${binding!!.timerButton.visibility}"
            )

        }


    }

    /**
     * Shows the result layout only when the position equals the limit for the current direction,
     * for example 480 after 120 horizontal strips of 4. Either way it clears isCapturing, so later
     * frames are only displayed.
     */
    private fun onCaptureStopped() {
        Log.d("CheckAllValues", "stopCapture: line count= ${ScanState.scanPosition} resY=$CAMERA_IMAGE_ANALYZER_HEIGHT resX=$CAMERA_IMAGE_ANALYZER_WIDTH")


        if (
            (ScanState.scanPosition == CAMERA_IMAGE_ANALYZER_HEIGHT && ScanState.warpDirection==WARP_DIRECTION.VERTICAL)||
            (ScanState.scanPosition == CAMERA_IMAGE_ANALYZER_WIDTH && ScanState.warpDirection==WARP_DIRECTION.HORIZONTAL)
        ) {
            if (isAdded) {
                binding!!.resultLayout.visibility = View.VISIBLE
            }


        }
        ScanState.isCapturing = false


    }

    private fun showControls() {
        if (isAdded) {
            binding!!.switchCameraButton.visibility = View.VISIBLE
            binding!!.segmentButton.visibility = View.VISIBLE
            binding!!.speedButton.visibility = View.VISIBLE
            binding!!.timerButton.visibility = View.VISIBLE
        }

    }

    /**
     * Posts the toast to the UI thread, so it can be called from the IO save coroutine; it does
     * nothing once the fragment has no activity.
     */
    fun showToast(text: String) {
        val activity = activity
        if (activity != null) {
            try {
                activity.runOnUiThread {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
                }
            } catch (exp: Exception) {
                logError("showToast : ${activity.javaClass.simpleName}", exp)
            }
        }

    }

    /**
     * Compresses and writes bitmap on Dispatchers.IO. The work returns true on success, or false
     * after logging and posting an error toast; the caller awaits that result before touching the
     * UI.
     */
    private suspend fun CoroutineScope.saveBitmapInGalary(bitmap: Bitmap?) {
        val saved =
            async(Dispatchers.IO + exceptionHandler) {
                try {

                    // The name is time_warp plus the current epoch milliseconds plus .jpg, so
                    // saves a millisecond apart get different names.
                    var fileName = "time_warp" + System.currentTimeMillis() + ".jpg"
                    // Android Q and above go through MediaStore at quality 95. Older versions
                    // write a file directly into the public Pictures/<app name> folder, created if
                    // missing, at quality 100.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        fileName = "time_warp" + System.currentTimeMillis() + ".jpg"

                        if (bitmap != null) {
                            saveImageToMediaStore(globalContext, bitmap, Bitmap.CompressFormat.JPEG, fileName)
                        }

                    } else {
                        val file_path =
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                            )
                                .toString() + "/" + getString(R.string.app_name)

                        val dir = File(file_path)

                        if (!dir.exists()) dir.mkdirs()

                        val file = File(file_path, fileName)
                        val fOut = FileOutputStream(file)
                        // use closes the stream even if compress throws.
                        fOut.use {
                            bitmap?.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                it
                            )
                        }

                    }
                    true

                } catch (e: Exception) {
                    e.printStackTrace()
                    globalActivity.runOnUiThread { showToast(getString(R.string.error_on_saving)) }
                    false

                }


            }


        // Waits for the write; only a saved image resets the screen, as stop does, on the UI thread.
        if (!saved.await()) return

        globalActivity.runOnUiThread {
            CaptureStopAction(this@FragmentPhotoWrap).invoke()

            val text =
                globalActivity.getString(R.string.image_saved_in_gallery)



            showToast(text)

        }


    }

    /**
     * Handler of exception throwing when processing of request is needed
     *
     */
    private class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * Only logs the exception text under its tag; it neither rethrows nor tells the user.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("DownloadTAG", exception.toString())
        }
    }


}
