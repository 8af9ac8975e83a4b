/*
 * Draws the checked or unchecked drawable across the whole view, then the text centred with
 * textPaint in the current text colour; setChecked always redraws.
 */
package at.bookworm.widget.segcontrol;

// Stand-in for the segmented control button (at.bookworm.widget.segcontrol): a RadioButton drawn as a
// segment, its selected or unselected background over its whole size and its text centred in
// textPaint, without the radio circle.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedControlButton extends RadioButton {
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Drawable backgroundSelected;
	public Drawable backgroundUnselected;

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		// Segments whose backgrounds the caller does not set get the middle piece.
		backgroundSelected = getResources().getDrawable(R.drawable.btn_9patch_select_middle);
		backgroundUnselected = getResources().getDrawable(R.drawable.btn_9patch_middle);
		textPaint.setTextSize(getTextSize());
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable background = isChecked() ? backgroundSelected : backgroundUnselected;
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		textPaint.setColor(getCurrentTextColor());
		float y = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2;
		canvas.drawText(getText().toString(), getWidth() / 2f, y, textPaint);
	}
}
