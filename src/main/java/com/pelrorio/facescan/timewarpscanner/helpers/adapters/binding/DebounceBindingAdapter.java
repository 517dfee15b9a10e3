/*
 * Binding helper that wraps a DebounceClickCallback in a DebouncedClickAction and installs it on a
 * CardView through Extensions.setDebouncedClickListener.
 */
package com.pelrorio.facescan.timewarpscanner.helpers.adapters.binding;

import androidx.cardview.widget.CardView;

import callbacks.DebounceClickCallback;

import kotlin.jvm.internal.Intrinsics;

import utils.Extensions;

public final class DebounceBindingAdapter {
	public static final void bindDebouncedClick(CardView view, DebounceClickCallback debounceClick) {
		// A null view or callback throws here, before any listener is attached.
		Intrinsics.checkNotNullParameter(view, "view");
		Intrinsics.checkNotNullParameter(debounceClick, "debounceClick");
		Extensions
			.setDebouncedClickListener(
				view,
				new DebouncedClickAction(debounceClick)
				);
	}
}
