package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written
public class PageIndicator extends View {
	private int activeDot = 0;
	public PageIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setDotCount(int count) {}
	public void setDotSpacing(int spacing) {}
	public void setActiveDot(int dot) { activeDot = dot; }
	public int getActiveDot() { return activeDot; }
}
