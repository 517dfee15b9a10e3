/*
 * Checks the app's data binding mapper through DataBindingUtil: every app layout inflates to its
 * Impl class, binding the root again returns the same object, and the root's tag maps back to the
 * layout id. A second test covers wrong, missing and foreign tags. Koin is stopped after each test
 * because each Robolectric test creates the Application, which starts Koin again.
 */
package com.pelrorio.facescan.timewarpscanner

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperImplTest {
  private val context = RuntimeEnvironment.getApplication()
  private val mapper = DataBinderMapperImpl()

  @org.junit.After
  fun tearDown() {
    stopKoin()
  }

  @Test
  fun eachLayoutInflatesToItsBinding() {
    val layouts = mapOf(
      R.layout.dialog_exit to "DialogExit", R.layout.fragment_collection to "FragmentCollection",
      R.layout.fragment_home to "FragmentHome", R.layout.fragment_image_detail to "FragmentImageDetail",
      R.layout.fragment_photo_wrap to "FragmentPhotoWrap", R.layout.fragment_setting to "FragmentSetting",
      R.layout.fragment_splash to "FragmentSplash", R.layout.fragment_trending to "FragmentTrending",
      R.layout.fragment_video to "FragmentVideo", R.layout.item_collections to "ItemCollections",
    )
    for ((layout, name) in layouts) {
      val binding = DataBindingUtil.inflate<androidx.databinding.ViewDataBinding>(LayoutInflater.from(context), layout, null, false)
      // The Impl classes sit in package databinding, so the expected name is built from the map
      // value.
      assertEquals("databinding.${name}BindingImpl", binding.javaClass.name)
      // bind on a root that is already bound must find the binding through the root tag, not
      // create a second one.
      assertEquals(binding, DataBindingUtil.bind<androidx.databinding.ViewDataBinding>(binding.root))
      // The root's tag is a String like "layout/fragment_home_0", and getLayoutId turns it back
      // into the layout id.
      assertEquals(layout, mapper.getLayoutId(binding.root.tag as String))
    }
  }

  @Test
  fun wrongOrMissingTagsAndForeignLayouts() {
    val view = View(context).apply { tag = "layout/fragment_home_0" }
    // A root tagged for home, handed in with the splash layout id, is rejected with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { mapper.getDataBinder(null, view, R.layout.fragment_splash) }
    // An untagged view makes the mapper throw RuntimeException.
    assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, View(context), R.layout.fragment_home) }
    // activity_main is a plain view binding, so the mapper answers null for it, and 0 for its tag
    // or a null tag.
    assertNull(mapper.getDataBinder(null, view, R.layout.activity_main))
    assertEquals(0, mapper.getLayoutId(null))
    assertEquals(0, mapper.getLayoutId("layout/activity_main_0"))
  }
}
