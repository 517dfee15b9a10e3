/*
 * Base for fragments on a navigation graph. It sends back presses and the toolbar home item to the
 * subclass's onBackPressed and onHomeClicked. Each navigation helper waits for the resumed state
 * through launchWhenResumed. It then acts only if the fragment is still added and the controller's
 * current destination matches the expected id, so a call made for a screen that is no longer
 * current does nothing.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.base

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import collection.CollectionDirections
import com.pelrorio.facescan.timewarpscanner.R
import common.ScreenFragment

abstract class BaseNavFragment : ScreenFragment() {

  companion object {
    /**
     * Matches on destination id; a null current destination gives false.
     */
    fun isCurrentDestination(navFragment: BaseNavFragment, currentDestId: Int): Boolean {
      return navFragment.findNavController().currentDestination?.id == currentDestId
    }
  }

  private var backCallback: OnBackPressedCallback? = null

  override fun onStart() {
    super.onStart()

    // A new callback is added on every start in place of the last one, bound to this fragment's
    // lifecycle. It removes itself after one press, so the next back press reaches the other
    // handlers.
    backCallback?.remove()
    val callback = object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        onBackPressed()
        remove()
      }
    }
    backCallback = callback
    (context as FragmentActivity).onBackPressedDispatcher.addCallback(this, callback)
  }

  abstract fun onBackPressed()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without this, onOptionsItemSelected would not be called for this fragment, including for the
    // home item.
    setHasOptionsMenu(true)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onHomeClicked()
      return true
    }
    return false
  }

  abstract fun onHomeClicked()

  fun navigateTo(directions: CollectionDirections) {
    lifecycleScope.launchWhenResumed {
      // This overload always checks against fragmentCollection, so it navigates only from that
      // destination, whatever directions are passed.
      if (isAdded && isCurrentDestination(this@BaseNavFragment, R.id.fragmentCollection)) {
        findNavController().navigate(directions)
      }
    }
  }

  fun navigateTo(currentDestId: Int, actionId: Int) {
    lifecycleScope.launchWhenResumed {
      if (isAdded && isCurrentDestination(this@BaseNavFragment, currentDestId)) {
        findNavController().navigate(actionId)
      }
    }
  }

  fun popFrom(currentDestId: Int) {
    lifecycleScope.launchWhenResumed {
      if (isAdded && isCurrentDestination(this@BaseNavFragment, currentDestId)) {
        findNavController().popBackStack()
      }
    }
  }
}
