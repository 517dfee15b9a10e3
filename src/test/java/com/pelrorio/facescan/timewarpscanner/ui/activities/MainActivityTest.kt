/*
 * Drives MainActivity through Robolectric to check navigation: splash timing, the bottom nav, the
 * home button, up and back handling, the exit dialog, and where the bottom nav and home button are
 * hidden. Most tests start from AppStart.pastSplash and use its screen, tap and idle helpers; Koin
 * is stopped after each test so the next Application can start it again.
 */
package com.pelrorio.facescan.timewarpscanner.ui.activities

import android.app.Dialog
import android.os.Environment
import android.widget.Button
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.pelrorio.facescan.timewarpscanner.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubCameras
import testsupport.AppStart
import testsupport.AppStart.idle
import testsupport.AppStart.screen
import testsupport.AppStart.tap

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

  @After
  fun tearDown() {
    stopKoin()
  }

  /**
   * The shell counts as shown only when both views are visible, matching
   * DestinationChangeListener, which sets them together.
   */
  private fun MainActivity.shellShown() = binding.bottomNav.isVisible && binding.btnHome.isVisible

  /**
   * Menu items are found by destination id, since the tests navigate by tapping an item and expect
   * that id as the screen.
   */
  private fun MainActivity.tapNav(id: Int) = tap(binding.bottomNav.findViewById(id))

  /** Collection, then its one picture: the image-detail screen. */
  private fun openImageDetail(): MainActivity {
    val appName = RuntimeEnvironment.getApplication().getString(R.string.app_name)
    val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName)
    folder.mkdirs()
    // A one-byte .jpg in the app's Pictures folder is enough to become the collection's only row.
    File(folder, "warp.jpg").writeBytes(byteArrayOf(1))
    val activity = AppStart.pastSplash()
    activity.tapNav(R.id.fragmentCollection)
    // Lets pending main-thread work run, so the list has laid out its row before getChildAt(0)
    // reads it.
    idle(100)
    tap(activity.findViewById<RecyclerView>(R.id.rvCollections).getChildAt(0))
    assertEquals(R.id.fragmentImageDetail, screen(activity))
    return activity
  }

  /**
   * The latest dialog Robolectric saw shown; each back press on home shows a new one, so it is
   * looked up again each time.
   */
  private fun exitDialog(): Dialog = ShadowDialog.getLatestDialog()

  @Test
  fun startShowsSplashThenHomeAfterThreeSeconds() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Launching the activity also started Koin through MainApplication.
    assertNotNull(GlobalContext.getOrNull())
    assertNotNull(activity.supportActionBar)
    assertEquals(R.id.fragmentSplash, screen(activity))
    assertFalse(activity.shellShown())
    // The splash stays until three seconds of main-looper time have passed.
    idle(3000)
    assertEquals(R.id.fragmentHome, screen(activity))
    assertTrue(activity.shellShown())
  }

  @Test
  fun bottomNavOpensTrendingCollectionAndHomeWithItemsNonCheckable() {
    val activity = AppStart.pastSplash()
    for (id in listOf(R.id.fragmentTrending, R.id.fragmentCollection, R.id.fragmentHome)) {
      activity.tapNav(id)
      assertEquals(id, screen(activity))
    }
    // Tapping home while already on home must not push a second home, so the entry below stays the
    // same object.
    val below = activity.navController.previousBackStackEntry
    activity.tapNav(R.id.fragmentHome)
    assertSame(below, activity.navController.previousBackStackEntry)
    // No menu item is checkable, so the bottom nav shows no selected tab.
    assertTrue(activity.binding.bottomNav.menu.children.none { it.isCheckable })
  }

  @Test
  fun homeButtonBringsBackHome() {
    val activity = AppStart.pastSplash()
    activity.tapNav(R.id.fragmentTrending)
    activity.tapNav(R.id.fragmentCollection)
    tap(activity.binding.btnHome)
    assertEquals(R.id.fragmentHome, screen(activity))
    // The home button clears the stack down to home, leaving no entry below.
    assertNull(activity.navController.previousBackStackEntry)
  }

  @Test
  fun homeCardOpensPhotoWarpWithTheShellHidden() {
    // install runs before the photo-warp screen opens, and shutdown after the checks.
    StubCameras.install()
    val activity = AppStart.pastSplash()
    tap(activity.findViewById(R.id.cardPhotoWrap))
    assertEquals(R.id.fragmentPhotoWrap, screen(activity))
    assertFalse(activity.shellShown())
    StubCameras.shutdown()
  }

  @Test
  fun upFromImageDetailGoesBackToCollection() {
    val activity = openImageDetail()
    // Up pops image detail and answers true.
    assertTrue(activity.onSupportNavigateUp())
    idle()
    assertEquals(R.id.fragmentCollection, screen(activity))
  }

  @Test
  fun upOnTheStartScreenAnswersFalse() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // On the splash, the start screen, up answers false and the activity keeps running.
    assertFalse(activity.onSupportNavigateUp())
    assertFalse(activity.isFinishing)
  }

  @Test
  fun upOnHomeRelaunchesTheTaskAtTheGraphStart() {
    val activity = AppStart.pastSplash()
    // Home has no screen below, yet up answers true: the task is relaunched at the graph start,
    // this activity finishes, and a new MainActivity carries the navigation deep-link ids extra.
    assertTrue(activity.onSupportNavigateUp())
    assertTrue(activity.isFinishing)
    val relaunch = shadowOf(activity).nextStartedActivity
    assertEquals(MainActivity::class.java.name, relaunch.component?.className)
    assertNotNull(relaunch.getIntArrayExtra("android-support-nav:controller:deepLinkIds"))
  }

  @Test
  fun backOnHomeOpensExitDialogThatCancelClosesAndExitFinishes() {
    val activity = AppStart.pastSplash()
    // On home, back shows the exit dialog instead of leaving; the dialog ignores back and outside
    // touches.
    activity.onBackPressed()
    idle()
    val dialog = exitDialog()
    assertTrue(dialog.isShowing)
    assertFalse(shadowOf(dialog).isCancelable)
    // Cancel only dismisses the dialog, and the screen stays on home.
    tap(dialog.findViewById<Button>(R.id.btnCancel))
    assertFalse(dialog.isShowing)
    assertEquals(R.id.fragmentHome, screen(activity))
    activity.onBackPressed()
    idle()
    // A second back press shows a fresh dialog, and its Exit finishes the activity.
    tap(exitDialog().findViewById<Button>(R.id.btnExit))
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backOnAnotherScreenGoesToTheScreenFirstThenBackAScreen() {
    val activity = AppStart.pastSplash()
    activity.tapNav(R.id.fragmentTrending)
    // The first press is taken by the screen itself and stays on trending; only the second reaches
    // BackPressCallback and pops to home.
    activity.onBackPressed()
    idle()
    assertEquals(R.id.fragmentTrending, screen(activity))
    activity.onBackPressed()
    idle()
    assertEquals(R.id.fragmentHome, screen(activity))
  }

  @Test
  fun backOnAScreenComeBackToStillTakesTwoPresses() {
    val activity = AppStart.pastSplash()
    activity.tapNav(R.id.fragmentTrending)
    activity.tapNav(R.id.fragmentCollection)
    // Two presses per screen, as on trending: collection returns to trending after two presses,
    // and trending to home after two more.
    repeat(2) { activity.onBackPressed(); idle() }
    assertEquals(R.id.fragmentTrending, screen(activity))
    repeat(2) { activity.onBackPressed(); idle() }
    assertEquals(R.id.fragmentHome, screen(activity))
  }

  @Test
  fun backFromImageDetailReturnsToCollectionWithTheShellShown() {
    val activity = openImageDetail()
    // Image detail is full-screen, so the shell is hidden there and shows again on collection.
    assertFalse(activity.shellShown())
    activity.onBackPressed()
    idle()
    assertEquals(R.id.fragmentCollection, screen(activity))
    assertTrue(activity.shellShown())
  }

  @Test
  fun backOnTheSplashLeavesTheApp() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Nothing lies below the splash, so back finishes the activity without the exit dialog.
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }
}
