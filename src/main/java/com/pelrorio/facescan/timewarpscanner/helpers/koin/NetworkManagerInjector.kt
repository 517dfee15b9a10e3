package com.pelrorio.facescan.timewarpscanner.helpers.koin

import network.NetworkManager

/** Resolves the NetworkManager from the component's own scope, or from the root scope otherwise. */
@PublishedApi
@OptIn(org.koin.core.annotation.KoinInternalApi::class)
internal class NetworkManagerInjector(val component: org.koin.core.component.KoinComponent) : () -> NetworkManager {
    /**
     * Looks the instance up on every invoke; this wrapper caches nothing.
     */
    override fun invoke(): NetworkManager =
        when (component) {
            is org.koin.core.component.KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }.get(NetworkManager::class, null, null)
}
