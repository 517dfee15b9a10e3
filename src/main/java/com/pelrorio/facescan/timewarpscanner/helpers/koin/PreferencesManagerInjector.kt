package com.pelrorio.facescan.timewarpscanner.helpers.koin

import preferences.PreferencesManager

/** Resolves the PreferencesManager from the component's own scope, or from the root scope otherwise. */
@PublishedApi
@OptIn(org.koin.core.annotation.KoinInternalApi::class)
internal class PreferencesManagerInjector(val component: org.koin.core.component.KoinComponent) : () -> PreferencesManager {
    /**
     * Looks the instance up again on every invoke; nothing is cached in this wrapper.
     */
    override fun invoke(): PreferencesManager =
        when (component) {
            is org.koin.core.component.KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }.get(PreferencesManager::class, null, null)
}
