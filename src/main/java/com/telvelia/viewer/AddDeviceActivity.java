package com.telvelia.viewer;

import android.app.Activity;

// SKELETON: to be written
public class AddDeviceActivity extends Activity {
}
