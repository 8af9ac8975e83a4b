/*
 * Static helpers that each build and show an AlertDialog on the given activity; showing does not
 * block, so callers carry on before the user answers.
 */
package com.telvelia.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class Dialog {

	// The activity comes as an Object from the static callers of SingleViewActivity.
	public static void infoDialog(String message, Object activity) {
		new AlertDialog.Builder((Activity) activity).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Yes calls the activity's public method of that name, which takes no argument; No does
	 * nothing.
	 */
	public static void alertDialog(String message, final Activity activity, final String methodName) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// getMethod finds public methods only, inherited ones included. A
							// private, misspelt or argument-taking method ends in the log entry,
							// and the Yes does nothing else.
							activity.getClass().getMethod(methodName).invoke(activity);
						} catch (Exception e) {
							Log.e("Dialog", "cannot call " + methodName, e);
						}
					}
				}).setNegativeButton("No", null).show();
	}

	// Says what the HTTP return code means; 0 is no answer at all.
	public static void showErrorDialog(int returnCode, Activity activity) {
		String message;
		// Example: 500 falls to the default and reads "The device answered with error 500."
		switch (returnCode) {
		case 0:
			message = "Cannot connect to the device.";
			break;
		case 401:
			message = "Wrong user name or password.";
			break;
		case 403:
			message = "Access is forbidden.";
			break;
		case 404:
			message = "The device does not support this request.";
			break;
		default:
			message = "The device answered with error " + returnCode + ".";
		}
		infoDialog(message, activity);
	}
}
