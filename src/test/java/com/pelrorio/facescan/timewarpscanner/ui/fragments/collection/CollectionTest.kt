/*
 * Exercises the collection and image-detail screens against real files in the public Pictures
 * folder named after the app: order and filtering, dates, the empty view, opening, returning,
 * deleting, and the delete request for another package's image. Pictures are written with ImageIO,
 * so the detail ImageView's drawable width tells which file is shown. MediaStore rows come from
 * StubMediaStore, registered under the media authority.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.collection

import adapters.CollectionAdapter
import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.RecyclerView
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.activities.MainActivity
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubMediaStore
import testsupport.AppStart
import testsupport.AppStart.idle
import testsupport.AppStart.tap

@RunWith(RobolectricTestRunner::class)
class CollectionTest {
  /**
   * Relative path in MediaStore's RELATIVE_PATH form: Pictures, a slash, then the app name.
   */
  private val folder = "${Environment.DIRECTORY_PICTURES}/${RuntimeEnvironment.getApplication().getString(R.string.app_name)}"
  /**
   * The folder is created with the test instance, so pictures can be written before the app
   * starts.
   */
  private val dir = Environment.getExternalStoragePublicDirectory(folder).apply { mkdirs() }
  private lateinit var activity: MainActivity
  private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

  @After
  fun tearDown() = stopKoin()

  /** A real picture `width` pixels wide, so the screen showing it can be told by its width. */
  private fun picture(name: String, width: Int, modified: Long) = File(dir, name).apply {
    // ImageIO names the format jpeg, not jpg, so the extension is mapped; gif and png pass
    // unchanged.
    ImageIO.write(BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), extension.replace("jpg", "jpeg"), this)
    // Set after writing, because writing stamps the current time; the fixed values below decide
    // the listing order.
    setLastModified(modified)
  }

  /** Starts the app, lets the splash pass and taps Collection in the bottom nav. */
  private fun openCollection(): RecyclerView {
    activity = AppStart.pastSplash()
    tap(activity.findViewById(R.id.fragmentCollection))
    return activity.findViewById(R.id.rvCollections)
  }

  /**
   * Paths of the adapter's submitted list, in display order.
   */
  private fun paths(list: RecyclerView) = (list.adapter as CollectionAdapter).currentList.map { it.path }

  private fun openItem(list: RecyclerView, position: Int) {
    tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
  }

  private fun screen() = AppStart.shownFragment(activity)

  /** Sets up the stand-in media store with a row for `name` in the app's folder; answers the row. */
  private fun mediaStoreRow(name: String, owner: String? = null): Uri {
    // The provider is registered before the insert, so the insert reaches StubMediaStore.
    Robolectric.setupContentProvider(StubMediaStore::class.java, "media")
    return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
      put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
      put(MediaStore.MediaColumns.DISPLAY_NAME, name)
      // With a null owner, no OWNER_PACKAGE_NAME value is written at all.
      owner?.let { put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, it) }
    })!!
  }

  @Test
  fun listsJpgAndGifNewestFirstWithDates() {
    // Times of 1.0e12, 1.3e12 and 1.6e12 ms sort newest first as new, gif, old; skip.png is newest
    // of all yet absent, so only jpg and gif are listed.
    val old = picture("old.jpg", 10, 1_000_000_000_000)
    val gif = picture("mid.gif", 20, 1_300_000_000_000)
    val new = picture("new.jpg", 30, 1_600_000_000_000)
    picture("skip.png", 40, 1_700_000_000_000)
    val list = openCollection()
    assertEquals(listOf(new, gif, old).map { it.path }, paths(list))
    // Each date is the file's last-modified time in the dd-MMM-yyyy pattern and the default
    // locale.
    val format = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
    assertEquals(listOf(new, gif, old).map { format.format(Date(it.lastModified())) },
      (list.adapter as CollectionAdapter).currentList.map { it.date })
    assertEquals(format.format(Date(new.lastModified())),
      list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvDate).text.toString())
    assertEquals(View.VISIBLE, list.visibility)
    assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
  }

  @Test
  fun listsPicturesInAZoneWhoseNameDateParseDoesNotKnow() {
    val zone = TimeZone.getDefault()
    // The default zone changes for this test only, and finally restores it, so later tests in the
    // JVM keep the original.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
    try {
      val old = picture("old.jpg", 10, 1_000_000_000_000)
      assertEquals(listOf(old.path), paths(openCollection()))
    } finally {
      TimeZone.setDefault(zone)
    }
  }

  @Test
  fun showsEmptyViewWithoutPictures() {
    val list = openCollection()
    // Without pictures the list is gone and the empty view shows.
    assertEquals(View.GONE, list.visibility)
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
  }

  @Test
  fun itemOpensDetailAndBackButtonBackPressOrCloseReturns() {
    val old = picture("old.jpg", 10, 1_000_000_000_000)
    picture("mid.gif", 20, 1_300_000_000_000)
    // Position 1 is the older picture, old.jpg, 10 pixels wide.
    openItem(openCollection(), 1)
    assertTrue(screen() is FragmentImageDetail)
    assertEquals(10, activity.findViewById<ImageView>(R.id.imageView).drawable.intrinsicWidth)
    tap(activity.findViewById(R.id.backButton))
    assertTrue(screen() is FragmentCollection)
    // Position 0 is mid.gif, 20 pixels wide.
    openItem(activity.findViewById(R.id.rvCollections), 0)
    assertEquals(20, activity.findViewById<ImageView>(R.id.imageView).drawable.intrinsicWidth)
    // A back press through the dispatcher also returns from detail to collection.
    activity.onBackPressedDispatcher.onBackPressed()
    idle()
    assertTrue(screen() is FragmentCollection)
    openItem(activity.findViewById(R.id.rvCollections), 1)
    // The secondary button returns as well, and the file survives.
    tap(activity.findViewById(R.id.secondaryButton))
    assertTrue(screen() is FragmentCollection)
    assertTrue(old.exists())
  }

  @Test
  fun deleteRemovesFileAndMediaStoreRowAndReturns() {
    // The row for new.jpg exists before the file is written, and the delete must remove both.
    mediaStoreRow("new.jpg")
    val kept = picture("old.jpg", 10, 1_000_000_000_000)
    val gone = picture("new.jpg", 30, 1_600_000_000_000)
    openItem(openCollection(), 0)
    tap(activity.findViewById(R.id.primaryButton))
    assertFalse(gone.exists())
    // Queries the files collection by its _data column with the absolute path; zero rows means the
    // row is gone.
    val row = resolver.query(MediaStore.Files.getContentUri("external"), null, "_data=?", arrayOf(gone.absolutePath), null)!!
    assertEquals(0, row.count)
    assertTrue(screen() is FragmentCollection)
    // Back on the collection, only the kept picture is listed.
    assertEquals(listOf(kept.path), paths(activity.findViewById(R.id.rvCollections)))
  }

  @Test
  fun deletingAnotherAppsImageAsksTheUserForThatImage() {
    // A row owned by another package makes the delete start an activity that asks the user instead
    // of deleting directly.
    val row = mediaStoreRow("new.jpg", owner = "com.example.camera")
    picture("new.jpg", 30, 1_600_000_000_000)
    openItem(openCollection(), 0)
    tap(activity.findViewById(R.id.primaryButton))
    val request = shadowOf(activity).nextStartedActivity
    // The row's own id ends the requested Uri, whichever collection names it.
    assertEquals(listOf(row.lastPathSegment), (0 until request.clipData!!.itemCount).map { request.clipData!!.getItemAt(it).uri.lastPathSegment })
  }

  @Test
  fun deleteResultShowsItsToast() {
    picture("old.jpg", 10, 1_000_000_000_000)
    openItem(openCollection(), 0)
    val detail = screen() as FragmentImageDetail
    // The result handler is called directly with a result code: OK shows the success toast and
    // CANCELED the failure toast.
    FragmentImageDetail.onDeleteResult(detail, ActivityResult(Activity.RESULT_OK, null))
    assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast())
    FragmentImageDetail.onDeleteResult(detail, ActivityResult(Activity.RESULT_CANCELED, null))
    assertEquals("File couldn't be deleted", ShadowToast.getTextOfLatestToast())
  }
}
