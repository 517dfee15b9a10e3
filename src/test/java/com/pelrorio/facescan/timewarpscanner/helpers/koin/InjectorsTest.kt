/*
 * Checks that the Koin injectors give out single instances: a plain KoinComponent and a component
 * with its own scope both get the same NetworkManager and PreferencesManager.
 */
package com.pelrorio.facescan.timewarpscanner.helpers.koin

import android.content.Context
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.createScope
import org.koin.core.context.stopKoin
import org.koin.core.scope.Scope
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Koin is started by the app's Application, which Robolectric creates for each test. */
@RunWith(RobolectricTestRunner::class)
class InjectorsTest {
  @After
  fun tearDown() {
    stopKoin()
  }

  @Test
  fun rootAndOwnScopeGiveTheOneSharedInstance() {
    val root = object : KoinComponent {}
    // createScope is deferred by lazy, so the scope is created from this object on first use.
    val scoped = object : KoinScopeComponent {
      override val scope: Scope by lazy { createScope(this) }
    }
    val network = NetworkManagerInjector(root)()
    assertSame(network, NetworkManagerInjector(root)())
    // assertSame is used instead of assertEquals, so the scoped lookup must resolve to the root
    // definition's very instance.
    assertSame(network, NetworkManagerInjector(scoped)())
    val preferences = PreferencesManagerInjector(root)()
    assertSame(preferences, PreferencesManagerInjector(scoped)())
    val context = RuntimeEnvironment.getApplication()
    // getSharedPreferences returns one cached object per name, which is what lets assertSame on
    // the wrapped preferences pass.
    assertSame(context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE), preferences.preferences)
  }
}
