/*
 * Splash screen fragment whose only work is on its first view creation: it passes 3000L to
 * runDelayed with a navigation from the splash destination to home. Its other hooks do nothing.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments

import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.fragments.base.BaseFragment
import common.runDelayed
import databinding.FragmentSplashBinding

class FragmentSplash : BaseFragment<FragmentSplashBinding>(R.layout.fragment_splash) {

  override fun onViewCreatedOneTime() {
    3000L.runDelayed { navigateTo(R.id.fragmentSplash, R.id.action_fragmentSplash_to_fragmentHome) }
  }

  override fun onViewReady() {

  }

  override fun onHomeClicked() {

  }

  override fun onBackPressed() {

  }

  companion object {
    const val defaultIndex = 0
  }
}
