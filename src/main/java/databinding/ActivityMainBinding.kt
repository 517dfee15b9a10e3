/*
 * A view binding for the main activity layout: inflate builds the root, and each field looks up
 * its view once at construction.
 */
package databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelrorio.facescan.timewarpscanner.R

/**
 * The private constructor means a binding only comes from inflate; a missing id fails the non-null
 * field with NullPointerException while the binding is built.
 */
class ActivityMainBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
  @JvmField val toolbarMain: MaterialToolbar = rootView.findViewById(R.id.toolbarMain)
  @JvmField val navHostFragmentContainer: FragmentContainerView = rootView.findViewById(R.id.navHostFragmentContainer)
  @JvmField val bottomNav: BottomNavigationView = rootView.findViewById(R.id.bottomNav)
  @JvmField val btnHome: Button = rootView.findViewById(R.id.btnHome)

  override fun getRoot(): LinearLayout = rootView

  companion object {
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ActivityMainBinding =
      ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
  }
}
