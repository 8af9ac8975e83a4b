package at.bookworm.widget.segcontrol;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

// SKELETON: to be written
public class SegmentedControlButton extends RadioButton {
	public Paint textPaint = new Paint();
	public Drawable backgroundSelected;
	public Drawable backgroundUnselected;
	public SegmentedControlButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
