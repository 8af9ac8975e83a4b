/*
 * Starts the main screen against the devices listed in stubs/standin/devices.conf. It prints every
 * shown non-empty text and draws the window into target/start.png. GraphicsMode NATIVE makes
 * Canvas drawing produce real pixels, which the PNG needs.
 */
package com.telvelia.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.DeviceStandIn;

/**
 * The app's start, as Android would start it: the launcher activity under Robolectric (the host),
 * with the camera and server stand-in on 127.0.0.1. Prints the visible texts and writes the main
 * screen to target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		DeviceStandIn devices = DeviceStandIn.start(new String(Files.readAllBytes(
				Paths.get("stubs/standin/devices.conf")), StandardCharsets.UTF_8));
		try {
			PageViewActivity activity = Robolectric.buildActivity(PageViewActivity.class).setup().get();
			// Runs posted messages so the cells have started before their texts are read.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			// Uses the decor view's laid-out size; createBitmap throws when either size is 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			// Stopped in finally so the device ports close even when drawing fails.
			devices.stop();
		}
	}

	private static void printTexts(View view) {
		// A view that is not shown is skipped together with its children.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
