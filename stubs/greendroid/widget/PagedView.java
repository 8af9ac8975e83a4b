/*
 * Holds at most one child, the current page, which it gets from the adapter with the previous view
 * passed in for reuse. The page changes at once, with no animation and no neighbouring pages
 * drawn.
 */
package greendroid.widget;

// Stand-in for the GreenDroid PagedView widget: shows one page of its PagedAdapter at a time, full size;
// a horizontal swipe or smoothScrollToPage changes the page and tells the OnPagedViewChangeListener.

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PagedView extends ViewGroup {
	public interface OnPagedViewChangeListener {
		void onStopTracking(PagedView pagedView);
		void onStartTracking(PagedView pagedView);
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);
	}

	private PagedAdapter adapter = null;
	private OnPagedViewChangeListener listener = null;
	private int currentPage = 0;
	private View pageView = null;
	private float downX = 0;
	private float downY = 0;
	private boolean tracking = false;
	private int touchSlop;

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		this.listener = listener;
	}

	// The page's view is asked for only when laying out or changing page: the adapters return
	// their views late.
	public void setAdapter(PagedAdapter adapter) {
		this.adapter = adapter;
		currentPage = 0;
		removeAllViews();
		pageView = null;
	}

	// The scroll ends, and the listener hears of it, after the calls in progress (after the
	// activity's onResume when it follows onActivityResult).
	public void smoothScrollToPage(final int toPage) {
		post(new Runnable() {
			public void run() {
				// An adapter must be set before this runs. With 3 pages, toPage 5 gives 2 and -1
				// gives 0; an empty adapter gives 0.
				int page = Math.max(0, Math.min(toPage, adapter.getCount() - 1));
				if (page == currentPage)
					return;
				int previousPage = currentPage;
				currentPage = page;
				// The listener runs first: PageViewActivity's listener builds the new page the
				// adapter then returns.
				if (listener != null)
					listener.onPageChanged(PagedView.this, previousPage, page);
				showPage();
				requestLayout();
				invalidate();
			}
		});
	}

	private void showPage() {
		View view = adapter.getView(currentPage, pageView, this);
		if (view == pageView)
			return;
		if (pageView != null)
			removeViewInLayout(pageView);
		pageView = view;
		if (view != null)
			addViewInLayout(view, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT), true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter != null)
			showPage();
		if (pageView != null) {
			pageView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			pageView.layout(0, 0, r - l, b - t);
		}
	}

	// Horizontal drags are taken from the children (video cells consume their touches).
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		return true;
	}

	private boolean track(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tracking = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = Math.abs(event.getX() - downX);
			if (!tracking && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
				tracking = true;
				if (listener != null)
					listener.onStartTracking(this);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (tracking) {
				tracking = false;
				if (listener != null)
					listener.onStopTracking(this);
				float dx = event.getX() - downX;
				// A swipe of a quarter of the width turns the page: leftwards to the next one.
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4)
					smoothScrollToPage(dx < 0 ? currentPage + 1 : currentPage - 1);
				return true;
			}
			break;
		}
		return tracking;
	}
}
