package com.pelrorio.facescan.timewarpscanner.ui.dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.pelrorio.facescan.timewarpscanner.R;

import databinding.DialogExitBinding;

import g6.b_2;

import h9.f_2;

import listeners.FragmentClickListener;
import listeners.ViewClickListener;

public final class DialogExit extends DialogFragment {
	public static final int INITIAL_FLAG = 0;
	
	@Override
	public final Dialog W() {
		LayoutInflater inflater = this.W;
		LayoutInflater layoutInflater = inflater;
		// Falls back to O(null) when the stored inflater is not set yet.
		if (inflater == null) {
			layoutInflater = this.O(null);
		}
		
		// The view is inflated with no parent; its root reaches the screen only through the
		// builder below.
		DialogExitBinding binding = (DialogExitBinding)DataBindingUtil.a(layoutInflater, R.layout.dialog_exit, null, null);
		f_2.d(binding, "inflate(layoutInflater)");
		binding.btnExit.setOnClickListener(new FragmentClickListener(2, this));
		binding.btnCancel.setOnClickListener(new ViewClickListener(2, this));
		this.p0 = false;
		Dialog dialog = this.u0;
		// The dialog may not exist yet at this point, so it is made non-cancelable only if it
		// does.
		if (dialog != null) {
			dialog.setCancelable(false);
		}
		
		b_2 builder = new b_2(binding.c.getContext());
		builder.a.i = binding.c;
		return builder.a();
	}
}
