package com.telvelia.viewer;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		PageViewActivity a = Robolectric.buildActivity(PageViewActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.aboutLayout));
		System.out.println("TITLE " + ((TextView) a.findViewById(R.id.lableView)).getText());
	}
}
