/*
 * Collects a device's name, address, port and credentials from the form, plus a stream for a
 * camera, and checks them in save. It then appends the entry to its group's saved list through
 * ServetInfoEdit and closes the screen. Cancel closes without saving anything.
 */
package com.telvelia.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Saves a new camera (group 0, with its stream) or VAST server (group 1). An entry without an IP
 * address or with a port that is not a number is not saved, and the user is told.
 */
public class AddDeviceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);

		// The stream choice is shown for a camera only.
		RadioGroup deviceGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		deviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This runs on every change of the device choice, so going back to the camera
				// option (option1) shows the stream choices again, and option2 hides them.
				findViewById(R.id.streamLayout).setVisibility(checkedId == R.id.option1 ? View.VISIBLE : View.GONE);
			}
		});

		Button saveButton = (Button) findViewById(R.id.button1);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.button2);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void save() {
		ServerInfo info = new ServerInfo();
		info.ServerName = text(R.id.editText1);
		info.IP = text(R.id.editText2);
		info.UserName = text(R.id.editText4);
		info.Password = text(R.id.editText5);
		// The IP is checked before the port, so a form with both wrong reports only the missing
		// address; text trims, so an IP of only spaces counts as missing.
		if (info.IP.length() == 0) {
			Dialog.infoDialog("Please enter the IP address.", this);
			return;
		}
		try {
			// An empty port or one such as "80a" throws NumberFormatException and ends the save
			// with nothing written.
			info.Port = Integer.parseInt(text(R.id.editText3));
		} catch (NumberFormatException e) {
			Dialog.infoDialog("The port must be a number.", this);
			return;
		}
		// Group 1 keeps ServerInfo's default Stream of 1, and so does a camera with no stream
		// option checked. Example: streamoption3 checked matches at i = 2, so Stream = 3.
		int group = 0;
		if (((RadioGroup) findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.option2)
			group = 1;
		else {
			// streamoption1..4 choose stream 1..4
			int[] options = { R.id.streamoption1, R.id.streamoption2, R.id.streamoption3, R.id.streamoption4 };
			int checked = ((RadioGroup) findViewById(R.id.radioGroup2)).getCheckedRadioButtonId();
			for (int i = 0; i < options.length; i++) {
				if (options[i] == checked)
					info.Stream = i + 1;
			}
		}
		// The entry is appended to the end of the group's list, and finish runs only after the
		// write has been committed.
		ServetInfoEdit.addServerInfo(this, group, info);
		finish();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
