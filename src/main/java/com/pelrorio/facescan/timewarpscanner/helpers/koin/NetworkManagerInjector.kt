package com.pelrorio.facescan.timewarpscanner.helpers.koin

import network.NetworkManager

/** Resolves the NetworkManager from the component's own scope, or from the root scope otherwise. */
@PublishedApi
internal class NetworkManagerInjector(val component: x9.a_2) : () -> NetworkManager {
    /**
     * Looks the instance up on every invoke; this wrapper caches nothing.
     */
    override fun invoke(): NetworkManager =
        when (component) {
            is x9.b_2 -> component.b()
            else -> component.a().a.b
        }.a(null, NetworkManager::class, null)
}
