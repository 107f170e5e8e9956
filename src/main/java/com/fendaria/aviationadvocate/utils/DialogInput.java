/*
 * Shows modal one-field input dialogs and manages the soft keyboard around them. The showInt,
 * showString, showAutoString and showStringMulti helpers only choose a layout and an optional
 * autocomplete adapter, then hand off to show. show fills the field with the default text, opens
 * the dialog, and raises the keyboard twice: once at once, and again 100 ms later on the UI
 * thread. OK hides the keyboard, dismisses the dialog, and then passes the text to the AfterDialog
 * callback. The cancel and dismiss paths only hide the keyboard. The context is cast to Activity,
 * so callers must pass an Activity.
 */
package com.fendaria.aviationadvocate.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.fendaria.aviationadvocate.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogInput {

	public static void showInt(Context context, String def, String title, final AfterDialog dialog) {
		show(context, R.layout.dialog_input_int, def, title, null, dialog);
	}

	public static void showString(Context context, String def, String title, final AfterDialog dialog) {
		show(context, R.layout.dialog_input_text, def, title, null, dialog);
	}

	public static void showAutoString(Context context, String def, String title, ArrayAdapter<String> adapter, final AfterDialog dialog) {
		show(context, R.layout.dialog_input_text, def, title, adapter, dialog);
	}

	public static void showStringMulti(Context context, String def, String title, final AfterDialog dialog) {
		show(context, R.layout.dialog_input_text_multiline, def, title, null, dialog);
	}

	public static void show(final Context context, int layout, String def, String title, ArrayAdapter<String> adapter, final AfterDialog dialog) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// The title is parsed as HTML, so markup in it is rendered rather than shown literally.
		alert.setTitle(Html.fromHtml(title));

		LayoutInflater inflater = LayoutInflater.from(context);
		final View dialogView = inflater.inflate(layout, null);

		final EditText input = dialogView.findViewById(R.id.input);
		input.setText(def);

		if (adapter != null) {
			// Whenever an adapter is given, the layout's input view must be an
			// AutoCompleteTextView, or this cast throws ClassCastException.
			AutoCompleteTextView acTextView = (AutoCompleteTextView) input;
			acTextView.setAdapter(adapter);
		}

		alert.setView(dialogView);
		// Back and outside touches do not close the dialog, so only the two buttons end it.
		alert.setCancelable(false);
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				hideFocus(context, input);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				hideFocus(context, input);
			}
		});
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				hideFocus(context, input);
				dialogInterface.dismiss();
				// A null callback is allowed; OK then just closes the dialog.
				if (dialog != null) {
					dialog.run(input.getText().toString());
				}
			}
		});

		alert.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				hideFocus(context, input);
				dialog.cancel();
			}
		});
		alert.show();

		// A Timer thread is not the UI thread, so the delayed focus and keyboard request is posted
		// back through runOnUiThread before it touches the view.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// One run is all, so the timer's thread ends with it.
				timer.cancel();
				((Activity) context).runOnUiThread(() -> {
					input.requestFocus();
					showFocus(context, input);
				});
			}
		}, 100);

		input.requestFocus();
		showFocus(context, input);
	}

	/**
	 * Any exception, such as one from a null view, is logged and swallowed.
	 */
	public static void showFocus(Context context, View view) {
		try {
			view.requestFocus();
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			Log.e("showFocus", e.toString());
		}
	}

	/**
	 * Hides the keyboard for two windows: the activity's currently focused view, then the given
	 * view. Each has its own try, so a failure in the first does not skip the second.
	 */
	public static void hideFocus(Context context, View view) {

		try {
			IBinder token = ((Activity) context).getCurrentFocus() == null ? null : ((Activity) context).getCurrentFocus().getWindowToken();
			hideFocus(context, token);
		} catch (Exception e) {
			Log.e("hideFocus", e.toString());
		}
		try {
			IBinder token = view == null ? null : view.getWindowToken();
			hideFocus(context, token);
		} catch (Exception e) {
			Log.e("hideFocus", e.toString());
		}
	}

	public static void hideFocus(Context context, IBinder token) {
		// A view that is not attached has no window token, so there is nothing to hide.
		if (token == null) return;

		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, 0);
		} catch (Exception e) {
			Log.e("hideFocus", e.toString());
		}
	}

	/**
	 * Receives the field's text, and only when OK is pressed.
	 */
	public interface AfterDialog {
		void run(String input);
	}
}
