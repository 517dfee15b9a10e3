package com.pelrorio.facescan.timewarpscanner.helpers.adapters.binding;

import androidx.cardview.widget.CardView;

import callbacks.DebounceClickCallback;

import h9.f_2;

import utils.Extensions;

public final class DebounceBindingAdapter {
	/**
	 * Adapts the callback to the listener type that Extensions.setDebouncedClickListener takes,
	 * then attaches it to the card.
	 */
	public static final void bindDebouncedClick(CardView view, DebounceClickCallback debounceClick) {
		f_2.e(view, "view");
		f_2.e(debounceClick, "debounceClick");
		Extensions
			.setDebouncedClickListener(
				view,
				new ClickBindingAdapterKt$setDebouncedClick$1(debounceClick)
				);
	}
}
