/*
 * Dots have a fixed 3 dp radius rounded to whole pixels (density 2 gives 6 px); three dots 4 px
 * apart need 3*12 + 2*4 = 44 px plus padding.
 */
package greendroid.widget;

// Stand-in for the GreenDroid PageIndicator widget: a row of dots, one per page, the active one white
// and the others grey.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicator extends View {
	private int dotCount = 0;
	private int dotSpacing = 0;
	private int activeDot = 0;
	private int radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setDotCount(int count) {
		dotCount = count;
		requestLayout();
		invalidate();
	}

	public void setDotSpacing(int spacing) {
		dotSpacing = spacing;
		requestLayout();
		invalidate();
	}

	public void setActiveDot(int dot) {
		activeDot = dot;
		invalidate();
	}

	public int getActiveDot() {
		return activeDot;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + dotCount * 2 * radius + Math.max(0, dotCount - 1) * dotSpacing;
		int height = getPaddingTop() + getPaddingBottom() + 2 * radius;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < dotCount; i++) {
			paint.setColor(i == activeDot ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(getPaddingLeft() + radius + i * (2 * radius + dotSpacing), getPaddingTop() + radius, radius, paint);
		}
	}
}
