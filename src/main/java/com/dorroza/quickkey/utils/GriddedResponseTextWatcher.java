/*
 * Keeps an EditText's text empty or matching Constants.ANSWER_TEXT_PATTERN. It remembers the last
 * valid text before each change and restores it, with the cursor at the end, when an edit makes
 * the text invalid. Valid edits are passed to the optional listener.
 */
package com.dorroza.quickkey.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dorroza.quickkey.Constants;

import java.util.regex.Pattern;

public class GriddedResponseTextWatcher implements TextWatcher {

	private static final Pattern pattern = Pattern.compile(Constants.ANSWER_TEXT_PATTERN);

	private EditText mEditText;
	private CharSequence mText;
	private GriddedResponseTextWatcherListener mListener;

	public GriddedResponseTextWatcher(EditText editText) {
		mEditText = editText;
		// Starting from empty means the first invalid edit restores an empty field.
		mText = "";
	}

	public void setGriddedResponseTextWatcherListener(GriddedResponseTextWatcherListener listener) {
		mListener = listener;
	}

	private boolean isValid(CharSequence s) {
		return TextUtils.isEmpty(s) || (pattern.matcher(s).matches());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Only valid text is saved, so mText always holds a value that passes isValid.
		if (isValid(s))
			mText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!isValid(s)) {
			// If this watcher is attached to mEditText, setText runs it again with the restored
			// valid text, and that pass notifies the listener.
			mEditText.setText(mText);
			mEditText.setSelection(mText.length());
		} else if (mListener != null)
			mListener.onAfterTextChanged(mEditText, s);
	}

	public interface GriddedResponseTextWatcherListener {
		void onAfterTextChanged(EditText view, CharSequence text);
	}
}
