/*
 * show cancels the toast still on screen before making the next one, and hide clears the shared
 * reference.
 */
package com.dortelio.venus.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one prompt on screen at a time.
 */
public class ToastUtil {
	private static Toast toast;

	public static void show(Context context, String text) {
		// Cancelling first keeps earlier prompts from queueing up and showing one after another.
		hide(context);
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void hide(Context context) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
