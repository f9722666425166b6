/*
 * Acts only in afterTextChanged: once the half-width count exceeds maxLength, it cuts characters
 * from the end until the text fits, then moves the cursor to the end.
 */
package pri.zxw.library.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import pri.zxw.library.tool.StatisticalCharsTool;

/**
 * Keeps an EditText's text within maxLength half-width units (a Chinese char counts 2, see
 * StatisticalCharsTool) by cutting off what is typed beyond.
 */
public class TxtLengthRestrictTool implements TextWatcher {

	private EditText editText;
	private int maxLength;

	public TxtLengthRestrictTool(EditText editText, int maxLength) {
		this.editText = editText;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (StatisticalCharsTool.getSemiangleCount(s) <= maxLength) {
			return;
		}
		int end = s.length();
		// Shortens the text one char at a time until the prefix fits. With maxLength 4 and a
		// Chinese character counting 2, "ab中文" counts 6 and "ab中" counts 4, so end stops at 3 and
		// "文" is removed.
		while (end > 0 && StatisticalCharsTool.getSemiangleCount(s.subSequence(0, end)) > maxLength) {
			end--;
		}
		// delete fires afterTextChanged again, which returns at the first check because the text
		// now fits.
		s.delete(end, s.length());
		// The cut always comes off the end, even when the typing happened in the middle, and the
		// cursor goes to the end.
		editText.setSelection(s.length());
	}
}
