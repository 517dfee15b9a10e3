// Stands in for the phone's media store, a system service Robolectric does not have: a content
// provider for MediaStore's authority "media" whose rows live in memory and whose files lie in
// shared storage, where Environment.getExternalStoragePublicDirectory resolves RELATIVE_PATH (under
// Robolectric that is not below getExternalStorageDirectory()). Set up with
// Robolectric.setupContentProvider(StubMediaStore::class.java, "media").
package stubs

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import androidx.core.os.bundleOf
import java.io.File

class StubMediaStore : ContentProvider() {
  private val rows = mutableMapOf<Long, ContentValues>()
  private var nextId = 1L

  override fun onCreate() = true

  /** Makes the row and its empty file at RELATIVE_PATH/DISPLAY_NAME, as the media store does. */
  override fun insert(uri: Uri, values: ContentValues?): Uri {
    val dir = Environment.getExternalStoragePublicDirectory(values!!.getAsString(MediaColumns.RELATIVE_PATH))
    val file = File(dir.apply { mkdirs() }, values.getAsString(MediaColumns.DISPLAY_NAME))
    // An existing file of the same name is reused, whereas the media store gives the new row a
    // distinct display name.
    file.createNewFile()
    rows[nextId] = ContentValues(values).apply { put(MediaColumns.DATA, file.absolutePath) }
    return ContentUris.withAppendedId(uri, nextId++)
  }

  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
    ParcelFileDescriptor.open(File(rows[ContentUris.parseId(uri)]!!.getAsString(MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode))

  /**
   * Removes the rows matched by "_data=?", or else the row the Uri names, and their files. A row
   * that names another app as its owner is refused, as the media store refuses it.
   */
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
    val gone = matching(uri, selection, selectionArgs)
    val owners = gone.mapNotNull { rows[it]!!.getAsString(MediaColumns.OWNER_PACKAGE_NAME) }
    if (owners.any { it != context!!.packageName }) throw SecurityException("$uri is owned by $owners")
    gone.forEach { File(rows.remove(it)!!.getAsString(MediaColumns.DATA)).delete() }
    return gone.size
  }

  /** The matching rows' _id, _data and display name. */
  override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
    MatrixCursor(arrayOf(MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME)).apply {
      // projection and sortOrder are ignored, so every cursor has these three columns in insertion
      // order, whereas the media store honours both.
      matching(uri, selection, selectionArgs).forEach { addRow(arrayOf(it, rows[it]!!.get(MediaColumns.DATA), rows[it]!!.get(MediaColumns.DISPLAY_NAME))) }
    }

  private fun matching(uri: Uri, selection: String?, args: Array<out String>?) = rows.filter { (id, row) ->
    if (selection == "_data=?") row.getAsString(MediaColumns.DATA) == args!![0] else id == ContentUris.parseId(uri)
  }.keys.toList()

  override fun getType(uri: Uri): String? = rows[ContentUris.parseId(uri)]?.getAsString(MediaColumns.MIME_TYPE)

  /**
   * MediaStore.createDeleteRequest's call: the request the user confirms, an activity intent whose
   * clip data names the rows to delete.
   */
  override fun call(method: String, arg: String?, extras: Bundle?) = bundleOf("result" to
    PendingIntent.getActivity(context, 0, Intent(method).apply { clipData = extras!!.getParcelable("clip_data") }, PendingIntent.FLAG_IMMUTABLE))

  // The app changes no row after inserting it.
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
