/*
 * Each BaseFragment hook is overridden with an empty body, so this class adds no behavior beyond
 * its inflated trending layout.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments

import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.fragments.base.BaseFragment
import databinding.FragmentTrendingBinding

class FragmentTrending : BaseFragment<FragmentTrendingBinding>(R.layout.fragment_trending) {

  override fun onViewCreatedOneTime() {

  }

  override fun onViewReady() {

  }

  override fun onHomeClicked() {

  }

  override fun onBackPressed() {

  }
}
