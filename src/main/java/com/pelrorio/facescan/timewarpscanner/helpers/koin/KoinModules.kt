/*
 * Builds the list of Koin modules for the app. It registers one shared NetworkManager, built from
 * the system ConnectivityManager, and one shared PreferencesManager, backed by the private
 * "app_preferences" SharedPreferences. Both use androidContext(), so the list must be loaded after
 * an Android context has been given to Koin.
 */
package com.pelrorio.facescan.timewarpscanner.helpers.koin

import android.content.Context
import android.net.ConnectivityManager
import network.NetworkManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import preferences.PreferencesManager

val mainAppKoinModules = run {
    CoroutineScope(SupervisorJob())

    val managerModules = module {
        // Each single is created once, on first request, and that instance is reused afterwards.
        single {
            NetworkManager(
                androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            )
        }
    }

    val utilsModules = module {
        single {
            PreferencesManager(
                androidContext().getSharedPreferences(
                    "app_preferences",
                    Context.MODE_PRIVATE
                )
            )
        }
    }

    listOf(
        utilsModules,
        managerModules,
    )
}
