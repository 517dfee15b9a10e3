/*
 * Builds a dialog from the dialog_exit data-binding layout and wraps its root in a Material alert
 * dialog. The exit and cancel buttons each get a listener that is given this fragment and the code
 * 2. The dialog is made non-cancellable, so back presses and outside taps do not close it.
 */
package com.pelrorio.facescan.timewarpscanner.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.pelrorio.facescan.timewarpscanner.R;

import databinding.DialogExitBinding;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

import listeners.FragmentClickListener;
import listeners.ViewClickListener;

public final class DialogExit extends DialogFragment {
	public static final int INITIAL_FLAG = 0;
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater layoutInflater = getLayoutInflater();
		// Falls back to onGetLayoutInflater(null) when the stored inflater is not set yet.
		if (layoutInflater == null) {
			layoutInflater = onGetLayoutInflater(null);
		}
		
		// Inflates with no parent and without attaching, because the root is handed to the builder
		// as the dialog's view further down.
		DialogExitBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_exit, null, false);
		Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
		binding.btnExit.setOnClickListener(new FragmentClickListener(2, this));
		binding.btnCancel.setOnClickListener(new ViewClickListener(2, this));
		// Cancellation has to be turned off on the fragment itself. getDialog() may still be null
		// at this point, since the dialog being built has not yet been stored, hence the guarded
		// second call.
		setCancelable(false);
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setCancelable(false);
		}
		
		// The builder takes its context from the inflated root, so the dialog and its view share
		// one context.
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(binding.getRoot().getContext());
		builder.setView(binding.getRoot());
		return builder.create();
	}
}
