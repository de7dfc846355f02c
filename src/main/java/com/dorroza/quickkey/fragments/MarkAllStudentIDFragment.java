/*
 * Shows a full-screen reminder dialog that cannot be cancelled, with a got-it button and a
 * don't-remind link. Either choice dismisses the dialog and, when the host is activitycamera, asks
 * it to show its open-response manual dialog. The don't-remind link also stores a flag through
 * QuickKeyApp.saveSecure. Every show path checks that key and skips showing once any value is
 * stored under it.
 */
package com.dorroza.quickkey.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.scanning.activitycamera;

public class MarkAllStudentIDFragment extends DialogFragment {

	public static String FRG_TAG = "MarkAllStudentIDFragment";

	/**
	 * Only the presence of a value under this key is tested when showing; the stored value is
	 * never compared.
	 */
	public static String PREF_KEY_DONT_REMIND = "markAllStudenIdDontRemind.key";
	public static String PREF_VALUE_DONT_REMIND = "dontRemind.value";

	private Button btnGotIt;
	private TextView linkDontRemind;

	private activitycamera parentActivity;

	public static MarkAllStudentIDFragment newInstance() {
		return new MarkAllStudentIDFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// override the onCreateDialog method to tell the dialog to take up the
		// full screen.

		// the content
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		final int width = ViewGroup.LayoutParams.MATCH_PARENT;
		final int height = ViewGroup.LayoutParams.MATCH_PARENT;
		// An empty RelativeLayout that matches its parent is set as the content so the window
		// fills the screen; requestFeature has to come before setContentView, or the window
		// throws.
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		// creating the fullscreen dialog
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setLayout(width, height);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_glyph_warning, container, false);

		// UI
		btnGotIt = (Button) v.findViewById(R.id.btn_got_it);
		linkDontRemind = (TextView) v.findViewById(R.id.btn_dont_remind);

		// Listeners
		btnGotIt.setOnClickListener(onClickGotIt);
		linkDontRemind.setOnClickListener(onClickDontRemind);

		// Back presses and outside taps cannot dismiss it, so one of the two buttons has to be
		// used.
		setCancelable(false);

		// For any other host parentActivity stays null, and both buttons only dismiss.
		if (getActivity() instanceof activitycamera) {
			parentActivity = (activitycamera) getActivity();
		}

		return v;
	}

	private View.OnClickListener onClickGotIt = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			if (parentActivity != null) {
				parentActivity.showOpenResponseManualDialog();
			}
		}
	};

	private View.OnClickListener onClickDontRemind = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saved before dismissing, so every later show call returns early.
			QuickKeyApp.saveSecure(PREF_KEY_DONT_REMIND, PREF_VALUE_DONT_REMIND);
			dismiss();
			if (parentActivity != null) {
				parentActivity.showOpenResponseManualDialog();
			}
		}
	};

	@Override
	public void show(FragmentManager manager, String tag) {
		if (QuickKeyApp.getSecure(PREF_KEY_DONT_REMIND) != null)
			return;
		super.show(manager, tag);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// When suppressed, the transaction is not committed and -1 is returned in place of the
		// commit id that super returns.
		if (QuickKeyApp.getSecure(PREF_KEY_DONT_REMIND) != null)
			return -1;
		return super.show(transaction, tag);
	}

	/**
	 * Same check as show, but it also tells the caller whether the dialog was actually shown.
	 */
	public boolean showFragment(FragmentManager fragmentManager, String tag) {
		if (QuickKeyApp.getSecure(PREF_KEY_DONT_REMIND) != null) {
			return false;
		}
		this.show(fragmentManager, tag);
		return true;
	}
}
