/*
 * Starts Koin once per process before any activity, with the application context and the app's
 * module list.
 */
package com.pelrorio.facescan.timewarpscanner

import android.app.Application
import com.pelrorio.facescan.timewarpscanner.helpers.koin.mainAppKoinModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MainApplication : Application() {

  override fun onCreate() {
    super.onCreate()
    startKoin {
      // Koin keeps this context for definitions that need one.
      androidContext(this@MainApplication)
      modules(mainAppKoinModules)
    }
  }
}
