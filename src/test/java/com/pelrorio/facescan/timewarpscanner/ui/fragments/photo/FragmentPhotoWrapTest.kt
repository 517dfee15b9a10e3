/*
 * Drives the photo-warp screen end to end under Robolectric. Each test starts the app past its
 * splash and taps the home card, and when the camera permission is granted it waits until the
 * fragment has bound a camera. Camera frames never arrive on their own, so the tests hand
 * StubFrameSource frames of one synthetic picture straight to the fragment's WarpAnalyzer. They
 * then check the warp image's pixels, the view visibilities and the ScanState object. ScanState,
 * Koin's global context and CameraX's provider all outlive a test, so tearDown resets or stops
 * each of them.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.photo

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.camera.core.CameraSelector
import androidx.core.content.ContextCompat
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.helpers.enum_.WARP_DIRECTION
import com.pelrorio.facescan.timewarpscanner.ui.activities.MainActivity
import com.pelrorio.facescan.timewarpscanner.ui.fragments.FragmentHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import state.ScanState
import stubs.ShadowYuvImageJpeg
import stubs.StubCameras
import stubs.StubFrameSource
import stubs.StubMediaStore
import testsupport.AppStart
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImageJpeg::class])
class FragmentPhotoWrapTest {
  /**
   * Set by openPhotoScreen, and screen() reads it, so every test opens the screen first.
   */
  private lateinit var activity: MainActivity
  private val app get() = RuntimeEnvironment.getApplication()

  /** A 640x480 sensor frame: the colour depends on the 160-column band and the 240-row band. */
  private val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
    val colours = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE, Color.BLACK)
    // Eight colours sit in a 4x2 grid of bands, so a pixel's colour tells which region it came
    // from. For example, (200, 300) is band 1 across and band 1 down, which gives index 1 + 4 = 5,
    // magenta.
    for (x in 0 until 640) for (y in 0 until 480) setPixel(x, y, colours[x / 160 + 4 * (y / 240)])
  }

  @Before
  fun setUp() {
    // Both must be in place before any test starts the activity, because the screen binds CameraX
    // when it opens and saves through the "media" authority.
    StubCameras.install()
    Robolectric.setupContentProvider(StubMediaStore::class.java, "media")
  }

  @After
  fun tearDown() {
    stopKoin()
    StubCameras.shutdown()
    // These are the values the tests assume at start: scanStep 2 (two pixels per frame), position
    // 0, not capturing, vertical, back lens.
    ScanState.apply { scanStep = 2; scanPosition = 0; isCapturing = false; warpDirection = WARP_DIRECTION.VERTICAL; lensFacing = CameraSelector.LENS_FACING_BACK }
  }

  private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  private fun waitFor(what: () -> Boolean) {
    // Polls for at least ten seconds and runs due main-looper tasks between tries, so results
    // posted back from other threads, such as the camera bind, can arrive. The final assert fails
    // the test if the condition never held.
    repeat(1000) { if (what()) return; idle(); Thread.sleep(10) }
    assertTrue(what())
  }

  private fun screen() = AppStart.shownFragment(activity)

  /** Starts the app, lets the splash pass and taps the home card; with the permission, waits for the bind. */
  private fun openPhotoScreen(granted: Boolean = true): FragmentPhotoWrap {
    // Granted before the activity starts; without it the fragment asks for CAMERA, which
    // refusedPermissionShowsToast relies on.
    if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    activity = AppStart.pastSplash()
    AppStart.tap(activity.findViewById(R.id.cardPhotoWrap))
    val wrap = screen() as FragmentPhotoWrap
    if (granted) waitFor { wrap.camera != null }
    return wrap
  }

  /** warpBitmap's pixel at (x, y) is the picture's, as the back camera's frame turned upright. */
  private fun assertWarp(wrap: FragmentPhotoWrap, x: Int, y: Int, filled: Boolean) {
    val pixel = (wrap.binding!!.warpImage.drawable as BitmapDrawable).bitmap.getPixel(x, y)
    if (!filled) return assertEquals(0, Color.alpha(pixel))
    // The stub frames carry a rotation of 90, so the upright image is 480 wide and 640 tall, and
    // its pixel (x, y) comes from the picture's (y, 479 - x). For example, (100, 198) reads (198,
    // 379), which is band 1 across and band 1 down, magenta.
    val expected = picture.getPixel(y, 479 - x)
    // Each of the four channels, alpha included, may differ by less than 16, because the colours
    // pass through YUV and back.
    for (shift in intArrayOf(0, 8, 16, 24)) assertTrue(abs((pixel shr shift and 0xff) - (expected shr shift and 0xff)) < 16)
  }

  private fun assertControlsShown(wrap: FragmentPhotoWrap, shown: Boolean) = with(wrap.binding!!) {
    for (view in listOf(captureButton, settingsLayout, timerButton, switchCameraButton, speedButton, segmentButton))
      assertEquals(if (shown) View.VISIBLE else View.GONE, view.visibility)
  }

  /** An icon by its constant state; a shape background (alert_basic, alert_bordered) by its fill colour. */
  private fun assertShows(view: View, id: Int) {
    val expected = ContextCompat.getDrawable(app, id)!!
    // Drawables of one resource share a ConstantState through the resource cache, so equal states
    // mean the same icon.
    if (view is ImageButton) return assertEquals(expected.constantState, view.drawable.constantState)
    assertEquals((expected as GradientDrawable).color!!.defaultColor, (view.background as GradientDrawable).color!!.defaultColor)
  }

  @Test
  fun refusedPermissionShowsToast() {
    openPhotoScreen(granted = false)
    waitFor { shadowOf(activity).lastRequestedPermission != null }
    val request = shadowOf(activity).lastRequestedPermission
    // Answers the request with a refusal, using the code and permissions the app asked with.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    idle()
    assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast())
    assertEquals(null, (screen() as FragmentPhotoWrap).camera)
  }

  @Test
  fun verticalCaptureFillsStripsShowsResultAndSaves() {
    val wrap = openPhotoScreen()
    val frames = StubFrameSource(picture)
    wrap.binding!!.captureButton.performClick()
    assertControlsShown(wrap, false)
    // At scanStep 2 each frame adds two rows, so 100 frames fill rows 0 to 199 and leave row 200
    // empty.
    frames.feed(wrap.WarpAnalyzer(), 100)
    assertWarp(wrap, 100, 198, filled = true)
    assertWarp(wrap, 100, 200, filled = false)
    // After 318 frames in all the capture is still running; the next frame ends it and shows the
    // result.
    frames.feed(wrap.WarpAnalyzer(), 218)
    assertEquals(View.GONE, wrap.binding!!.resultLayout.visibility)
    frames.feed(wrap.WarpAnalyzer(), 1)
    assertEquals(View.VISIBLE, wrap.binding!!.resultLayout.visibility)
    assertFalse(ScanState.isCapturing)
    // x = 100 and x = 380 read picture rows 379 and 99, one in each 240-row band, and the y values
    // cover all four 160-column bands.
    for (y in intArrayOf(80, 240, 400, 600, 635)) for (x in intArrayOf(100, 380)) assertWarp(wrap, x, y, filled = true)

    wrap.binding!!.saveButton.performClick()
    // The save finishes later, so the test polls for its toast.
    waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.image_saved_in_gallery) }
    val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name))
    val saved = folder.listFiles()!!.single()
    assertTrue(saved.name.endsWith(".jpg"))
    assertEquals(636, BitmapFactory.decodeFile(saved.path).height)
    assertEquals(View.GONE, wrap.binding!!.resultLayout.visibility)
    assertControlsShown(wrap, true)
  }

  @Test
  fun horizontalCaptureWithStripFourThenStopAndSegmentCycle() {
    val wrap = openPhotoScreen()
    val b = wrap.binding!!
    val frames = StubFrameSource(picture)
    b.horizontalButton.performClick()
    assertEquals(WARP_DIRECTION.HORIZONTAL, ScanState.warpDirection)
    assertShows(b.horizontalButton, R.drawable.alert_basic)
    assertShows(b.verticalButton, R.drawable.alert_bordered)
    // One tap on the segment button takes scanStep from 2 to 4; the loop further down shows the
    // cycle going on to 1 and then 2.
    b.segmentButton.performClick()
    b.captureButton.performClick()
    assertEquals(4, ScanState.scanStep)
    // At step 4 each frame adds four columns, so 50 frames fill columns 0 to 199.
    frames.feed(wrap.WarpAnalyzer(), 50)
    assertWarp(wrap, 196, 300, filled = true)
    assertWarp(wrap, 200, 300, filled = false)
    frames.feed(wrap.WarpAnalyzer(), 71)
    assertEquals(View.VISIBLE, b.resultLayout.visibility)
    assertFalse(ScanState.isCapturing)
    // x = 479 is the last column of the 480-wide upright image, so these checks span the whole
    // width.
    for (x in intArrayOf(60, 180, 300, 420, 479)) for (y in intArrayOf(80, 400)) assertWarp(wrap, x, y, filled = true)

    b.stopButton.performClick()
    assertEquals(0, ScanState.scanPosition)
    assertWarp(wrap, 60, 80, filled = false)
    assertEquals(View.GONE, b.resultLayout.visibility)
    assertEquals(View.VISIBLE, b.idleLayout.visibility)
    assertControlsShown(wrap, true)
    // The segment button cycles 4, 1, 2. Each capture is stopped so that the next tap starts from
    // the idle screen.
    for (step in intArrayOf(1, 2)) {
      b.segmentButton.performClick()
      b.captureButton.performClick()
      assertEquals(step, ScanState.scanStep)
      b.stopButton.performClick()
    }
    b.verticalButton.performClick()
    assertEquals(WARP_DIRECTION.VERTICAL, ScanState.warpDirection)
    assertShows(b.verticalButton, R.drawable.alert_basic)
    assertShows(b.horizontalButton, R.drawable.alert_bordered)
  }

  @Test
  fun aFrameThatFailsIsStillReleased() {
    // feed answers how many frames were left unclosed. A result of 0 means the analyzer closed the
    // frame even though cutting it threw, and ImageAnalysis needs that close before it delivers
    // another frame.
    val wrap = openPhotoScreen()
    wrap.binding!!.captureButton.performClick()
    // A 320x240 frame turns upright narrower than the 480-pixel strip, so cutting it throws.
    assertEquals(0, StubFrameSource(picture, 320, 240).feed(wrap.WarpAnalyzer(), 1))
  }

  @Test
  fun grantedCameraBindsSwitchesLensAndPanelsToggle() {
    val wrap = openPhotoScreen()
    val b = wrap.binding!!
    // StubCameras registers one back and one front camera, so each tap rebinds to the other lens
    // and the icon follows.
    assertEquals(CameraSelector.LENS_FACING_BACK, wrap.camera!!.cameraInfo.lensFacing)
    b.switchCameraButton.performClick()
    assertEquals(CameraSelector.LENS_FACING_FRONT, wrap.camera!!.cameraInfo.lensFacing)
    assertShows(b.switchCameraButton, R.drawable.icon_front_camera)
    b.switchCameraButton.performClick()
    assertEquals(CameraSelector.LENS_FACING_BACK, wrap.camera!!.cameraInfo.lensFacing)
    assertShows(b.switchCameraButton, R.drawable.icon_back_camera)

    // Each button opens a panel of three choices. While the panel is open the button shows a rule
    // icon and the choices are visible and animating; picking the middle choice hides them and
    // restores the button's icon.
    for ((button, panel, icon) in listOf(
      Triple(b.timerButton, listOf(b.timer5Button, b.timer10Button, b.timerOffButton), R.drawable.icon_timer),
      Triple(b.speedButton, listOf(b.speedQuarterButton, b.speedHalfButton, b.speedFullButton), R.drawable.icon_speed)
    )) {
      button.performClick()
      assertShows(button, R.drawable.ic_baseline_horizontal_rule_24)
      panel.forEach { assertEquals(View.VISIBLE, it.visibility); assertTrue(it.animation != null) }
      panel[1].performClick()
      assertShows(button, icon)
      panel.forEach { assertEquals(View.INVISIBLE, it.visibility) }
    }
  }

  @Test
  fun homeButtonAndBackResetAndReturnHome() {
    var wrap = openPhotoScreen()
    // wrap is a var captured by the lambdas, so each way of leaving acts on the fragment opened
    // last.
    for (leave in listOf({ wrap.binding!!.homeButton.performClick() }, { activity.onBackPressed() })) {
      wrap.binding!!.captureButton.performClick()
      StubFrameSource(picture).feed(wrap.WarpAnalyzer(), 3)
      leave()
      idle()
      assertFalse(ScanState.isCapturing)
      assertEquals(0, ScanState.scanPosition)
      assertTrue(screen() is FragmentHome)
      idle(1)
      AppStart.tap(activity.findViewById(R.id.cardPhotoWrap))
      wrap = screen() as FragmentPhotoWrap
    }
  }
}
