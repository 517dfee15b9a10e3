/*
 * The home screen only wires its photo-warp card; its other lifecycle and button hooks have empty
 * bodies.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments

import callbacks.DebounceClickCallback
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.helpers.adapters.binding.DebounceBindingAdapter
import com.pelrorio.facescan.timewarpscanner.ui.fragments.base.BaseFragment
import databinding.FragmentHomeBinding

class FragmentHome : BaseFragment<FragmentHomeBinding>(R.layout.fragment_home) {

  override fun onViewCreatedOneTime() {
    // Wired once per view, so rapid repeat taps start the navigation only once; navigateTo gets
    // home's id along with the action id.
    DebounceBindingAdapter.bindDebouncedClick(binding!!.cardPhotoWrap, object : DebounceClickCallback {
      override fun invoke() {
        navigateTo(R.id.fragmentHome, R.id.action_fragmentHome_to_fragmentPhotoWrap)
      }
    })
  }

  override fun onViewReady() {

  }

  override fun onHomeClicked() {

  }

  override fun onBackPressed() {

  }
}
