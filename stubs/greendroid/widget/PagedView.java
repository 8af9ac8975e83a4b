package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// SKELETON: to be written
public class PagedView extends FrameLayout {
	public interface OnPagedViewChangeListener {
		void onStopTracking(PagedView pagedView);
		void onStartTracking(PagedView pagedView);
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);
	}
	public PagedView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {}
	public void setAdapter(PagedAdapter adapter) {}
	public void smoothScrollToPage(int page) {}
}
