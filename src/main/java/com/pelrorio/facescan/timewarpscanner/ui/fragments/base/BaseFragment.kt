/*
 * Base for data-bound fragments that inflates its layout once and keeps the root view when the
 * view is destroyed, binding it again when the view is recreated. onViewCreatedOneTime runs only
 * on the first onViewCreated after attach, while onViewReady runs on every one. The binding is
 * cleared in onDestroyView. The kept root and the one-time flag are reset only in onDetach, so a
 * fragment that is detached and attached again inflates afresh.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelrorio.facescan.timewarpscanner.ui.activities.MainActivity
import util.Utils

abstract class BaseFragment<T : ViewDataBinding>(@LayoutRes private val layoutResId: Int) :
  BaseNavFragment() {
  @JvmField var binding: T? = null
  private var firstViewCreated = false
  private var rootView: View? = null

  /**
   * Resolved from the binding on first access, so a binding must exist then. The value is kept
   * after that, even once the binding is cleared.
   */
  val globalContext: Context by lazy { binding!!.root.context }
  val globalActivity: Activity by lazy { globalContext as Activity }
  val mainActivity: MainActivity by lazy { globalActivity as MainActivity }
  private val utils = Utils()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    rootView?.let {
      // Reuse the view that was already inflated and bind it again
      this.binding = DataBindingUtil.bind(it)
      (rootView?.parent as? ViewGroup)?.run { removeView(rootView) }
      return it
    }

    binding = DataBindingUtil.inflate(inflater, layoutResId, container, false)

    rootView = binding!!.root
    return rootView!!
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (!firstViewCreated) {
      firstViewCreated = true
      onViewCreatedOneTime()
    }
    onViewReady()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onDetach() {
    super.onDetach()
    firstViewCreated = false
    rootView = null
  }

  abstract fun onViewReady()
  abstract fun onViewCreatedOneTime()
}
