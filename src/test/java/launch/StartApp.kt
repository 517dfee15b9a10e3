/*
 * Checks nothing and fails only if starting the app or drawing the window throws; what it produces
 * is the printed destination and the PNG.
 */
package launch

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.StubCameras
import stubs.StubMediaStore
import testsupport.AppStart

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the app under Robolectric
 * with the camera and media-store stand-ins, lets the splash pass, prints the screen shown and
 * writes a picture of the window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
  @Test
  fun start() {
    StubCameras.install()
    Robolectric.setupContentProvider(StubMediaStore::class.java, "media")
    val activity = AppStart.pastSplash()
    // The destination the splash left on screen, read from the activity's NavController.
    val screen = activity.navController.currentDestination!!
    println("Screen shown: ${activity.resources.getResourceEntryName(screen.id)} (${screen.label})")
    val window = activity.window.decorView
    val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
    // The window already has its laid-out size, and drawing it gives real pixels only under NATIVE
    // graphics mode.
    window.draw(Canvas(picture))
    File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Window picture: target/start-screen.png")
    // Stops Koin's global context so that another test in the same JVM can start the app again.
    stopKoin()
  }
}
