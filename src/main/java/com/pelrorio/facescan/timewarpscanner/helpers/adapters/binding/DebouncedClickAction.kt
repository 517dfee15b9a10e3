/*
 * Wraps a no-argument action so that invoking it runs the action immediately.
 */
package com.pelrorio.facescan.timewarpscanner.helpers.adapters.binding

internal class DebouncedClickAction(val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
