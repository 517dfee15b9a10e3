/*
 * Shows one image from a URI in the navigation arguments and deletes its file from storage on
 * request. The two main buttons hand off to ImageDetailClickListener with index 1 or 0.
 * deleteFileFromStorage deletes the file and its MediaStore row directly. If that throws
 * SecurityException, it asks the system for the user's consent through an IntentSender started by
 * intentSenderLauncher. onDeleteResult receives the consent result and reports the outcome in a
 * toast.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.collection

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.IntentSender
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import collection.FragmentImageDetailArgs
import collection.ImageDetailClickListener
import collection.MediaScanCompletedListener
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.fragments.base.BaseFragment
import databinding.FragmentImageDetailBinding
import extensions.recordError
import kotlinx.coroutines.launch
import java.io.File

class FragmentImageDetail :
  BaseFragment<FragmentImageDetailBinding>(R.layout.fragment_image_detail) {

  /**
   * Read by onDeleteResult when it retries on API 29; reading it before it is assigned throws.
   */
  lateinit var deleteFile: File
  private val navArgsLazy by navArgs<FragmentImageDetailArgs>()
  /**
   * Registered as a field initializer, since a result launcher must be registered before the
   * fragment is started.
   */
  private val intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> =
    registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
      onDeleteResult(this, it)
    }

  override fun onViewCreatedOneTime() {
    binding!!.secondaryButton.setOnClickListener(ImageDetailClickListener(this, 1))
    binding!!.backButton.setOnClickListener { onHomeClicked() }
    binding!!.primaryButton.setOnClickListener(ImageDetailClickListener(this, 0))
    // Runs only on the first view creation, because BaseFragment keeps the view that shows the
    // image.
    binding!!.imageView.setImageURI(Uri.parse(navArgsLazy.imageUri))
  }

  override fun onViewReady() {

  }

  override fun onHomeClicked() {
    popFrom(R.id.fragmentImageDetail)
  }

  override fun onBackPressed() {
    popFrom(R.id.fragmentImageDetail)
  }

  fun deleteFileFromStorage(file: File) {
    try {
      val filePaths = arrayOf(file.absolutePath)

      val contentResolver = globalContext.contentResolver

      // Both branches pick the external files collection: one by constant, the other by the
      // literal volume name.
      val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
      } else {
        MediaStore.Files.getContentUri("external")
      }

      try {
        file.delete()
        // The row is matched where its _data column equals the file's absolute path.
        contentResolver.delete(collection, "_data=?", filePaths)

        //update MediaStore database
        MediaScannerConnection.scanFile(globalContext, arrayOf(file.absolutePath), null, MediaScanCompletedListener())
      } catch (e: SecurityException) {
        // A null sender launches nothing and shows no message. This happens below API 29, when no
        // row matches, or when the exception is not recoverable.
        val intentSender: IntentSender? = when {
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            // The request names the image's own row, found by its _data path.
            val itemUri = contentResolver.query(collection, arrayOf(MediaStore.MediaColumns._ID), "_data=?", filePaths, null)
              ?.use { if (it.moveToFirst()) ContentUris.withAppendedId(collection, it.getLong(0)) else null }
            itemUri?.let { MediaStore.createDeleteRequest(globalContext.contentResolver, listOf(it)).intentSender }
          }
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            val recoverableSecurityException = e as? RecoverableSecurityException
            recoverableSecurityException?.userAction?.actionIntent?.intentSender
          }
          else -> null
        }
        intentSender?.let { sender ->
          intentSenderLauncher.launch(IntentSenderRequest.Builder(sender).build())
        }
      }
    } catch (e: Exception) {
      // Any other failure is logged and recorded, not rethrown, and the user is told.
      e.printStackTrace()
      recordError("ExceptionsTAG", e)
      Toast.makeText(globalContext, "File couldn't be deleted", Toast.LENGTH_SHORT).show()
    }
  }

  companion object {
    const val defaultRequestCode = 0
    fun onDeleteResult(fragment: FragmentImageDetail, result: ActivityResult) {
      if (result.resultCode == Activity.RESULT_OK) {
        // On API 29, consent only grants access to the item, so the deletion is run again. On
        // later versions the approved delete request removes the item itself.
        if (Build.VERSION.SDK_INT == 29)
        {
          fragment.lifecycleScope.launch { fragment.deleteFileFromStorage(fragment.deleteFile) }
        }
        Toast.makeText(fragment.globalContext, "File deleted successfully", Toast.LENGTH_SHORT).show()
      } else {
        Toast.makeText(fragment.globalContext, "File couldn't be deleted", Toast.LENGTH_SHORT).show()
      }
    }
  }
}
