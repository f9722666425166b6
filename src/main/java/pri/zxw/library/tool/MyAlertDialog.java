/*
 * Wraps AlertDialog.Builder so that a button can run its listener without closing the dialog, for
 * example to check input first. The setters fill the builder and remember each button's listener.
 * create() adds a show listener that, once the buttons exist, replaces the click handling of every
 * button whose auto dismiss is off.
 */
package pri.zxw.library.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Holder of MyBuilder.
 */
public class MyAlertDialog {

	/**
	 * Builds an AlertDialog whose buttons may leave it open: with auto dismiss off for a button,
	 * its listener runs and the dialog stays until dismiss() is called.
	 */
	public static class MyBuilder {
		/**
		 * The builder fills the dialog. dialog is set only by create(), so dismiss() does nothing
		 * before create() is called.
		 */
		private AlertDialog.Builder builder;
		private AlertDialog dialog;
		private boolean positiveAutoDismiss = true;
		private boolean negativeAutoDismiss = true;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public MyBuilder(Activity activity) {
			builder = new AlertDialog.Builder(activity);
		}

		public MyBuilder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		/** whether the positive / negative button closes the dialog by itself */
		public MyBuilder setAutoDismiss(boolean positive, boolean negative) {
			positiveAutoDismiss = positive;
			negativeAutoDismiss = negative;
			return this;
		}

		public MyBuilder setContentView(View view) {
			builder.setView(view);
			return this;
		}

		public MyBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveListener = listener;
			builder.setPositiveButton(text, listener);
			return this;
		}

		public MyBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeListener = listener;
			builder.setNegativeButton(text, listener);
			return this;
		}

		/** the dialog; call show() on it */
		public AlertDialog create() {
			dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					// The flags and listeners are read here at show time, so setAutoDismiss still
					// takes effect if called after create() but before show().
					if (!positiveAutoDismiss) {
						keepOpen(AlertDialog.BUTTON_POSITIVE, positiveListener);
					}
					if (!negativeAutoDismiss) {
						keepOpen(AlertDialog.BUTTON_NEGATIVE, negativeListener);
					}
				}
			});
			return dialog;
		}

		private void keepOpen(final int which, final DialogInterface.OnClickListener listener) {
			// Buttons exist only once the dialog is shown. A button that was never set returns
			// null and is skipped.
			View button = dialog.getButton(which);
			if (button == null) {
				return;
			}
			// Replacing the button view's own click listener bypasses AlertDialog's handling,
			// which would run the listener and then close the dialog.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}

		public void dismiss() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
