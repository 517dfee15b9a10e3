package com.pelrorio.facescan.timewarpscanner.helpers.koin

import preferences.PreferencesManager

/** Resolves the PreferencesManager from the component's own scope, or from the root scope otherwise. */
@PublishedApi
internal class PreferencesManagerInjector(val component: x9.a_2) : () -> PreferencesManager {
    /**
     * Looks the instance up again on every invoke; nothing is cached in this wrapper.
     */
    override fun invoke(): PreferencesManager =
        when (component) {
            is x9.b_2 -> component.b()
            else -> component.a().a.b
        }.a(null, PreferencesManager::class, null)
}
