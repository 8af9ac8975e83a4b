/*
 * Shows a horizontally paged grid of live video cells, four per page in two columns of two, with
 * one page indicator dot per page. The pager's adapter and page-change listener fill a page
 * through createStreamViewLayout, which looks up each slot's LayoutInfo at index page*4+slot and
 * either starts a StreamingView2 there or shows a placeholder image. The four stream views in
 * gStreamingView are shared by whichever page is current, so the page being left is paused, ended
 * and released before the next one is built. A static Timer posts to a static Handler: in trial
 * mode a single timeout ends every stream, otherwise a repeating tick restarts cells whose status
 * is -1. Cell sizes are recomputed from the display size whenever a page is built, the screen
 * rotates or full screen is toggled.
 */
package com.telvelia.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import greendroid.widget.PageIndicator;
import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;
import greendroid.widget.PagedView.OnPagedViewChangeListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PageViewActivity extends Activity {
	/**
	 * Message codes that tell MyhandleMessage which of the two timer tasks fired.
	 */
	private final static int TIME_OUT_TAG = 199;
	private final static int TIME_RECONNECT_TAG = 200;
	/**
	 * Shared by all instances and null until the first startStreamingView call schedules a task;
	 * onPause cancels it only in reconnect mode, so a trial timeout keeps counting across pauses,
	 * while onDestroy cancels it in either mode.
	 */
	private static Timer timer = null;
	/**
	 * Reassigned in every onCreate; timer tasks run on the Timer thread and post through this
	 * handler so MyhandleMessage runs on the thread that created it.
	 */
	private static Handler handler = null;
	/**
	 * Loaded from LayoutInfoEditer in onCreate and flipped by menu item 1; modifyPageLayout reads
	 * it only in landscape.
	 */
	public static boolean fullscreen = false;
	/**
	 * On a swipe, the shared stream views are torn down before being reused for the new page.
	 */
	private OnPagedViewChangeListener mOnPagedViewChangedListener = new OnPagedViewChangeListener() {

		@Override
		public void onStopTracking(PagedView pagedView) {
		}

		@Override
		public void onStartTracking(PagedView pagedView) {
		}

		@Override
		public void onPageChanged(PagedView pagedView, int previousPage,
				int newPage) {
			pageIndicatorOther.setActiveDot(newPage);
			// Teardown runs only if the page being left was built; all views are paused before the
			// columns are detached, then ended, then released.
			if (streamingLayout[currentPageIndex] != null) {

				for (int i = 0; i < 4; i++) {

					if (gStreamingView[i] != null)
						gStreamingView[i].onPause();
				}
				streamingLayout[currentPageIndex].removeAllViewsInLayout();
				for (int i = 0; i < 4; i++) {

					if (gStreamingView[i] != null)
						gStreamingView[i].endStreaming();
				}
				for (int i = 0; i < 4; i++) {
					if (gStreamingView[i] != null)
						gStreamingView[i].release();
				}
			}
			// Set before building so that onPause, onResume and the reconnect tick all act on the
			// page now shown.
			currentPageIndex = newPage;
			// A page that getView has not inflated yet is inflated here with no parent.
			if (streamingLayout[newPage] == null) {
				streamingLayout[newPage] = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.paged_view_item, null, false);
			}
			// The new page is empty at this point, because a page that is left loses its columns
			// above and getView fills only page 0, so its grid is always built from scratch.
			createStreamViewLayout(streamingLayout[newPage], currentPageIndex);
			TextView lableView = (TextView) findViewById(R.id.lableView);
			lableView.setText(LayoutInfoEditer.getLayoutTitle(PageViewActivity.this, newPage));
		}
	};
	/**
	 * Supplies Config.pageCount pages and caches each page's layout in streamingLayout, returning
	 * the cached one on later calls regardless of convertView.
	 */
	private class PhotoSwipeAdapter extends PagedAdapter {

        @Override
        public int getCount() {
            return Config.pageCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

        	// Only page 0 is filled with streams on first inflation, since it is the page shown at
        	// start; other pages are filled when onPageChanged lands on them.
        	if(streamingLayout[position]==null) {
        		streamingLayout[position]=(LinearLayout) getLayoutInflater().inflate(R.layout.paged_view_item, parent, false);
        		if(position==0) {
                	currentPageIndex=0;
        		    createStreamViewLayout(streamingLayout[position],0);
            	    TextView lableView = (TextView) findViewById(R.id.lableView);
            	    lableView.setText(LayoutInfoEditer.getLayoutTitle(PageViewActivity.this, 0));
        		}
        	}
            return streamingLayout[position];
        }
    }
	/**
	 * Hides the tip image when its fade ends.
	 */
	private class viewAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			ImageView tipLiveView = (ImageView) findViewById(R.id.tipLiveView);
			// The tip keeps its space after fading.
			tipLiveView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Base text size: 16 on phones, raised to 24 on tablets in onCreate; the page label uses
	 * textSize + 16.
	 */
	private int textSize = 16;
	/**
	 * Slot i*2+j holds column i, row j, so slot 0 is top-left, 1 bottom-left, 2 top-right and 3
	 * bottom-right.
	 */
	private StreamingView2[] gStreamingView = new StreamingView2[4];
	/**
	 * Placeholders for slots with no LayoutInfo, created once per slot and moved from page to
	 * page.
	 */
	private ImageView[] imgView = new ImageView[4];
	private PageIndicator pageIndicatorOther = null;
	/**
	 * One cached layout per page, null until the adapter or the page-change listener inflates it.
	 */
	private LinearLayout[] streamingLayout = new LinearLayout[Config.pageCount];
	private int currentPageIndex = 0;
	/**
	 * Request code for LayoutEdit, matched in onActivityResult.
	 */
	private int REQUEST_CODE = 0; 
	private LinearLayout mAboutLayout = null;
	/**
	 * Makes the tip visible and then fades it from opaque to transparent over 5000 ms; because no
	 * fill-after is set the view would snap back to opaque when the fade ends, which is why the
	 * listener hides it.
	 */
	private void startViewAnimation() {
        ImageView tipLiveView = (ImageView) findViewById(R.id.tipLiveView);
        tipLiveView.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(5000);
        animationSet.addAnimation(alphaAnimation);
        animationSet
                .setAnimationListener(new viewAnimationListener());
        tipLiveView.startAnimation(animationSet);
    }
	/**
	 * Upper bounds are inclusive: 5 gives "0~5", 7 gives "6~10", 25 gives "11~25" and 1001 gives
	 * "> 1000"; zero and negative counts fall in "0~5".
	 */
	private String rangeStringOfCount(int count) {
		String result = "";
		if (count <= 5) {
			result = "0~5";
		}
		else if (count <= 10) {
			result = "6~10";
		}
		else if (count <= 25) {
			result = "11~25";
		}
		else if (count <= 50) {
			result = "26~50";
		}
		else if (count <= 100) {
			result = "51~100";
		}
		else if (count <= 250) {
			result = "101~250";
		}
		else if (count <= 500) {
			result = "251~500";
		}
		else if (count <= 1000) {
			result = "501~1000";
		}
		else {
			result = "> 1000";
		}
		return result;
	}
	/**
	 * Compares the sizes of server lists 0 and 1 (reported as cameras and servers) with the last
	 * logged values and time kept in preferences, and sends at most one analytics event.
	 */
	private void logNumberOfDevice() {
		int cameraCount = ServetInfoEdit.serverListSize(this, 0);
		int serverCount = ServetInfoEdit.serverListSize(this, 1);
		
		HashMap<String, String> hm = null;
		
		// The same file the toggle below uses.
		SharedPreferences settings = getSharedPreferences("Auto_Start", MODE_PRIVATE);
		int logCameraCount = settings.getInt("logCameraCount", 0);
		int logServerCount = settings.getInt("logServerCount", 0);
		long logTime = settings.getLong("logTime", 0L);
		Time time = new Time();
		time.setToNow();
		// Seconds since the epoch, the same unit stored in logTime, so 86400 below is one day.
		long now = TimeUnit.MILLISECONDS.toSeconds(time.toMillis(true));
		
		// log at most once a day, and only when the device counts changed
		if (logTime == 0L || now - logTime >= 86400) {
			
			// logTime 0 means nothing has been logged yet; for example, with a last log at 1000 s
			// and now at 80000 s, nothing is sent even if the counts changed.
			if (cameraCount != 0 || serverCount != 0) {
				if (cameraCount != logCameraCount || serverCount != logServerCount) {
					// The event name depends on the mix: 3 cameras and 0 servers gives CameraOnly
					// with "0~5"; 12 cameras and 4 servers gives CameraMoreThanServer with
					// "11~25", "0~5" and a total of 16, "11~25"; equal counts fall through to
					// ServerMoreThanCamera.
					if (serverCount == 0) {
						hm = new HashMap<String, String>();
						hm.put("CameraCount", rangeStringOfCount(cameraCount));
						FlurryAgent.logEvent("CameraOnly", hm);
					}
					else if (cameraCount == 0) {
						hm = new HashMap<String, String>();
						hm.put("ServerCount", rangeStringOfCount(serverCount));
						FlurryAgent.logEvent("ServerOnly", hm);
					}
					else if (cameraCount > serverCount) {
						hm = new HashMap<String, String>();
						hm.put("CameraCount", rangeStringOfCount(cameraCount));
						hm.put("ServerCount", rangeStringOfCount(serverCount));
						hm.put("TotalCount", rangeStringOfCount(cameraCount + serverCount));
						FlurryAgent.logEvent("CameraMoreThanServer", hm);
					}
					else {
						hm = new HashMap<String, String>();
						hm.put("CameraCount", rangeStringOfCount(cameraCount));
						hm.put("ServerCount", rangeStringOfCount(serverCount));
						hm.put("TotalCount", rangeStringOfCount(cameraCount + serverCount));
						FlurryAgent.logEvent("ServerMoreThanCamera", hm);
					}
					// Saved only after an event is sent, so the next day's check compares with
					// what was actually logged.
					Editor editor = settings.edit();
					editor.putInt("logCameraCount", cameraCount);
					editor.putInt("logServerCount", serverCount);
					editor.putLong("logTime", now);
					editor.commit();
					
					Log.i("demon", "FlurryAgent log event");
				}
			}
		}
	}
	/**
	 * Opens the analytics session, with a key chosen by Config.useTimer, before logging device
	 * counts; onStop closes the same session.
	 */
	@Override
    public void onStart() {
        super.onStart();
        
        if (Config.useTimer)
		    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_TRIAL");
        else
        	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        
        logNumberOfDevice();
    }
    
    @Override
    public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here on the main thread so timer messages are handled there.
		handler = new Handler() {
            public void handleMessage(Message msg) {
                MyhandleMessage(msg);
                super.handleMessage(msg);
            }
        };
		// Read before any layout work because modifyPageLayout depends on it.
		fullscreen = LayoutInfoEditer.getFullScreen(this);
		// Must precede the text setup below, which uses textSize.
		if (TelveliaUtil.isTabletDevice(this)) {
			textSize = 24;
		}

		setContentView(R.layout.pageview);

		PagedView pagedView = (PagedView) findViewById(R.id.paged_view);
		pagedView.setOnPageChangeListener(mOnPagedViewChangedListener);
		pagedView.setAdapter(new PhotoSwipeAdapter());
		
		pageIndicatorOther = (PageIndicator) findViewById(R.id.page_indicator_other);
		// One dot per page, matching the adapter's getCount.
		pageIndicatorOther.setDotCount(Config.pageCount);
        pageIndicatorOther.setDotSpacing(15);
        
        mAboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);

        TextView aboutLinkText = (TextView) findViewById(R.id.aboutlink);
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond
		// to taps.
		aboutLinkText.setText(Html
						.fromHtml("<a href=\"http://support.example/web/AppForm/TechnicalSupport.aspx?con=tec&model=iViewer for Android&firmware=Android "+getResources().getText(R.string.app_name) + " v1.8.1.2\">Technical Support</a>"));
		aboutLinkText.setMovementMethod(LinkMovementMethod.getInstance());
		aboutLinkText.setTextSize(textSize);

		TextView aboutText = (TextView) findViewById(R.id.about);
		aboutText.setTextSize(textSize);

		TextView lableView = (TextView) findViewById(R.id.lableView);
		lableView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		lableView.setTextSize(textSize + 16);

		// A false flag means the tip has already been shown, because onPrepareOptionsMenu clears
		// it after the first fade.
		if (!LayoutInfoEditer.getMenuTip(this)) {
			ImageView tipLiveView = (ImageView) findViewById(R.id.tipLiveView);
			// The tip takes no space when it is not shown.
			tipLiveView.setVisibility(View.GONE);
		}
		TextView autoinfo = (TextView) findViewById(R.id.auto_info);
		autoinfo.setTextSize(textSize);

		// Same preference file as logNumberOfDevice; the auto-start toggle defaults to off.
		SharedPreferences toggleSettings = getSharedPreferences("Auto_Start",
				MODE_PRIVATE);

		boolean toggleonoff = toggleSettings.getBoolean("ToggleOnOff", false);
		RadioGroup togglegroup = (RadioGroup) findViewById(R.id.toggleonoff);

		if (toggleonoff)
			togglegroup.check(R.id.toggleon);
		else
			togglegroup.check(R.id.toggleoff);

		// Installed after the initial check so that restoring the saved state writes nothing back.
		togglegroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Editor toggleEp = getSharedPreferences("Auto_Start",
								MODE_PRIVATE).edit();
						if (checkedId == R.id.toggleon) {
							toggleEp.putBoolean("ToggleOnOff", true);
							toggleEp.commit();
						} else if (checkedId == R.id.toggleoff) {
							toggleEp.putBoolean("ToggleOnOff", false);
							toggleEp.commit();
						}
					}
				});
		// Sets the window full-screen flag and title spacing for the starting orientation.
		modifyTitleLayout();
	}

	/**
	 * dp = px / density; for example 300 px at density 1.5 gives 200 dp.
	 */
	public static float convertPixelToDp(float px, Context context) {

		return px / getDensity(context);
	}

	public static float getDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}
	/**
	 * Orientation is judged by width < height of the raw display. In portrait 480x800 the
	 * background is 480x300 and each cell 240x150; in landscape 800x480 without full screen the
	 * background is 800x360 and each cell 400x180; with full screen the background fills the
	 * display, each cell is half width by half height, and the label and dots are hidden.
	 */
	public void modifyPageLayout() {
		int newHeight = getWindowManager().getDefaultDisplay().getHeight();
		int newWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		RelativeLayout.LayoutParams param = null;
		TextView lableView = (TextView) findViewById(R.id.lableView);
		if (newWidth < newHeight) {
			param = new RelativeLayout.LayoutParams(newWidth, (int)(newHeight * 0.1875*2));
			lableView.setVisibility(View.VISIBLE);
			pageIndicatorOther.setVisibility(View.VISIBLE);
		} else {
			if(fullscreen==false) {
				param = new RelativeLayout.LayoutParams(newWidth, (int)(newHeight * 0.1875 * 4));
				lableView.setVisibility(View.VISIBLE);
				pageIndicatorOther.setVisibility(View.VISIBLE);
			}
			else {
				param = new RelativeLayout.LayoutParams(newWidth, newHeight);
				lableView.setVisibility(View.GONE);
				pageIndicatorOther.setVisibility(View.GONE);
			}
		}
		
		ImageView image = (ImageView) PageViewActivity.this.findViewById(R.id.cellAllView);
        image.setLayoutParams(param);
        
        for(int i=0;i<2;i++) {
            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each of the four slots gets its own params object, with a 2 px bottom margin on the
            // top cell, applied to the stream view or placeholder that exists for that slot.
            for(int j=0;j<2;j++) {
            	int streamViewIndex = i * 2 + j;
            	LinearLayout.LayoutParams params;
            	if (newWidth < newHeight) {
            		params = new LinearLayout.LayoutParams(newWidth / 2, (int) (newHeight * 0.1875));
            	} else {
            		if(fullscreen==false) {
            			params = new LinearLayout.LayoutParams(newWidth / 2, (int) (newHeight * 0.1875 * 2));
            		}
            		else {
            			params = new LinearLayout.LayoutParams(newWidth / 2, newHeight / 2);
            		}
            	}
            	if(j==0)
            		params.bottomMargin=2;
            	if (gStreamingView[streamViewIndex] != null) {
            		gStreamingView[streamViewIndex].setLayoutParams(params);
            	}
            	if(imgView[streamViewIndex]!=null) {
            		imgView[streamViewIndex].setLayoutParams(params);
            	}
            }
        }
	}
	/**
	 * In portrait it clears the window full-screen flag, gives the label a 20 px top margin and
	 * pads the dots by 20 px right and bottom; in landscape it sets the flag and uses 5 and 10 px.
	 */
	public void modifyTitleLayout() {
		int newHeight = getWindowManager().getDefaultDisplay().getHeight();
		int newWidth = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams param2 = null;
		TextView lableView = (TextView) findViewById(R.id.lableView);
		if (newWidth < newHeight) {
			getWindow().clearFlags(
	                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
			param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
    		param2.topMargin = 20;
    		lableView.setLayoutParams(param2);
    		pageIndicatorOther.setPadding(0, 0, 20, 20);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			          WindowManager.LayoutParams.FLAG_FULLSCREEN);
			param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
    		param2.topMargin = 5;
    		lableView.setLayoutParams(param2);
    		pageIndicatorOther.setPadding(0, 0, 10, 10);
		}

	}

	/**
	 * Title spacing is applied first, then cell sizes, both recomputed for the new display size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		modifyTitleLayout();
		modifyPageLayout();
	}
	/**
	 * Scrolls the pager to the PageIndex that LayoutEdit returns with RESULT_OK.
	 */
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) { 
	   Bundle bData = data.getExtras();
	   int pageIndex = bData.getInt("PageIndex");
	   PagedView pagedView = (PagedView) findViewById(R.id.paged_view);
	   pagedView.smoothScrollToPage(pageIndex);
	  }
	 }
	/**
	 * onPause released the current page's streams, so the page is emptied and rebuilt from the
	 * stored layouts, and its title is read again.
	 */
	public void onResume() {
		super.onResume();
		if(streamingLayout[currentPageIndex]!=null) {
			streamingLayout[currentPageIndex].removeAllViews();
			createStreamViewLayout(streamingLayout[currentPageIndex],currentPageIndex);
		}
		TextView lableView = (TextView) findViewById(R.id.lableView);
		lableView.setText(LayoutInfoEditer.getLayoutTitle(this, currentPageIndex));
	}
	/**
	 * The timer is cancelled only in reconnect mode; each existing stream is paused, ended and
	 * released in that order.
	 */
	public void onPause() {
		super.onPause();
		if(timer!=null && Config.useTimer==false) {
			timer.cancel();
			timer=null;
		}
		if(streamingLayout[currentPageIndex]!=null) {
			for(int i=0;i<4;i++) {
				if(gStreamingView[i]!=null) {
					gStreamingView[i].onPause();
					gStreamingView[i].endStreaming();
					gStreamingView[i].release();
				}
			}
		}
	}
	/**
	 * Cancels the timer in either mode and clears Config.isTimeOut, which otherwise makes
	 * startStreamingView refuse every start.
	 */
	public void onDestroy() {
		if(timer!=null) {
			timer.cancel();
			timer=null;
		}
		Config.isTimeOut = false;
		super.onDestroy();
	}

	/**
	 * On the first menu open while the tip flag is set, the fade plays and the flag is cleared so
	 * it never plays again. The menu is rebuilt each time: portrait has items 0 and 2, while
	 * landscape also gets item 1, since full screen changes only the landscape layout. Item ids
	 * match the cases in onOptionsItemSelected.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (LayoutInfoEditer.getMenuTip(this)) {
			startViewAnimation();
			LayoutInfoEditer.setMenuTip(this, false);
		}
		int newHeight = getWindowManager().getDefaultDisplay().getHeight();
		int newWidth = getWindowManager().getDefaultDisplay().getWidth();
		menu.clear();
		if (newWidth < newHeight) {
			menu.add(0, 0, 0, "layout edit").setIcon(
					R.drawable.ic_menu_edit);
			menu.add(0, 2, 2, "about").setIcon(
					R.drawable.ic_menu_info);
		}

		else {
			menu.add(0, 0, 0, "layout edit").setIcon(
					R.drawable.ic_menu_edit);
			menu.add(0, 1, 1, "full screen").setIcon(
					R.drawable.ic_menu_fullscreen);
			menu.add(0, 2, 2, "about").setIcon(
					R.drawable.ic_menu_info);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		switch (itemId) {
		// Passes the active dot as the page index; the result comes back to onActivityResult under
		// the same REQUEST_CODE.
		case 0: {
			
			Intent intent = new Intent();
			intent.setClass(this, LayoutEdit.class);
			Bundle bData = new Bundle();
			bData.putInt("PageIndex", pageIndicatorOther.getActiveDot());
			intent.putExtras(bData);  
			startActivityForResult(intent,REQUEST_CODE);
			break;
		}

		// Saves the new state and resizes the cells at once.
		case 1: {
			fullscreen=!fullscreen;
			LayoutInfoEditer.setFullScreen(this, fullscreen);
            modifyPageLayout();
			break;
		}
		// Toggles the about panel, which the back key also closes.
		case 2: {
			if(mAboutLayout==null) {
				mAboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
			}
			if(mAboutLayout.getVisibility()==View.GONE) {
				mAboutLayout.setVisibility(View.VISIBLE);
			}
			else {
				mAboutLayout.setVisibility(View.GONE);
			}
			break;
		}

		}
		return true;
	}

	/**
	 * Does nothing once the trial has timed out. Stream numbers of 3 and above drop by one: 1
	 * stays 1, 2 stays 2, 3 becomes 2 and 4 becomes 3.
	 */
	private void startStreamingView(StreamingView2 gStreamingView,
			LayoutInfo layoutInfo) {
		if (Config.isTimeOut)
			return;
		int stream = layoutInfo.Stream;
		if (3 <= stream) {
			stream = stream - 1;
		}
		if(layoutInfo.ISFisheye == 1)
		{
			gStreamingView.setUseFisheye(true);
		}
		else
		{
			gStreamingView.setUseFisheye(false);
		}
		
		// Only the first call schedules a task: in trial mode a single TIME_OUT_TAG after
		// Config.timeOutInterval, otherwise TIME_RECONNECT_TAG every reconnectInterval, starting
		// after one interval.
		if (timer == null) {
			timer = new Timer();
			if (Config.useTimer)
				timer.schedule(new TimerTask() {
					public void run() {
						Message m = new Message();
						m.what = TIME_OUT_TAG;
						handler.sendMessage(m);
					}
				}, Config.timeOutInterval);
			else
				timer.schedule(new TimerTask() {
                    public void run() {
                        Message m = new Message();
                        m.what = TIME_RECONNECT_TAG;
                        handler.sendMessage(m);
                    }
                }, Config.reconnectInterval, Config.reconnectInterval);
		}
		// Device type 1 gets a path carrying the camera name and the adjusted stream index; other
		// devices get that index minus one (1 gives 0, 3 gives 1) and the channel plus one.
		if (layoutInfo.DeviceType == 1) {
			StringBuilder sb = new StringBuilder("");
			sb.append("/Media/Live/Normal?camera=");
			sb.append(layoutInfo.VASTLiveName);
			sb.append("&streamindex=");
			sb.append(Integer.toString(stream));
			String url = sb.toString();
			gStreamingView.startVASTStreaming(layoutInfo.VASTIP,
					layoutInfo.VASTUserName, layoutInfo.VASTPassword,
					layoutInfo.VASTPort, url, false);
		} else {
			gStreamingView.startCameraStreaming(layoutInfo.CameraIP,
					layoutInfo.CameraUserName, layoutInfo.CameraPassword,
					layoutInfo.CameraPort, stream - 1,
					layoutInfo.UserSetChannel + 1, false);
		}
		// Resumed only after the stream has been started.
		gStreamingView.onResume();
	}

	public void MyhandleMessage(Message msg) {
		switch (msg.what) {
		// The flag is set first so that later startStreamingView calls do nothing; every stream is
		// ended, and the dialog appears only when SingleViewActivity.onTimeOn() is not true.
		case TIME_OUT_TAG: {
			Config.isTimeOut = true;
			for (int i = 0; i < 4; i++) {
				if (gStreamingView[i] != null)
					gStreamingView[i].endStreaming();
			}
			if (SingleViewActivity.onTimeOn() != true)
				Dialog.infoDialog(
	                    "Trial use has expired.\nThis is a 360 sec demo version. Please purchase the standard version at Google Play.",
	                    this);
			break;
		}
		// Only views whose streamingStatus is -1 are torn down, re-initialised and restarted with
		// their slot's LayoutInfo at page*4+slot; if that info is now null, the view stays
		// released.
		case TIME_RECONNECT_TAG: {
		    if (streamingLayout[currentPageIndex] != null) {
                for (int i = 0; i < 4; i++) {
                    if (gStreamingView[i] != null && gStreamingView[i].streamingStatus == -1) {
                        gStreamingView[i].onPause();
                        gStreamingView[i].endStreaming();
                        gStreamingView[i].release();
                        int layoutIndex = currentPageIndex * 4 + i;
                        LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(this, layoutIndex);
                        if (layoutInfo != null) {
                            gStreamingView[i].init();
                            startStreamingView(gStreamingView[i], layoutInfo);
                        }
                    }
                }
            }
            break;
        }
		}
	}
	/**
	 * Builds two vertical columns of two cells; column 0 gets a 2 px right margin. For example,
	 * page 2, column 1, row 0 gives slot 2 and layout index 10.
	 */
	private void createStreamViewLayout(LinearLayout layout, int currentPageIndex) {
		ViewGroup viewGroup;
		for(int i=0;i<2;i++) {
			LinearLayout vl = new LinearLayout(this);
            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i==0)
            	tParams.rightMargin=2;
            vl.setOrientation(LinearLayout.VERTICAL);
            vl.setLayoutParams(tParams);
            
            layout.addView(vl);
            
			for(int j=0;j<2;j++) {
				
				int streamViewIndex = i * 2 + j;
				int layoutIndex = currentPageIndex * 4 + i * 2 + j;
				LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(this, layoutIndex);
				if (layoutInfo != null) {
					// The previous view in this slot is detached from its old column, and a fresh
					// StreamingView2 is created; its tag holds the layout index used by the
					// double-tap handler.
					if (gStreamingView[streamViewIndex] != null) {
						viewGroup = (ViewGroup) gStreamingView[streamViewIndex]
								.getParent();
						viewGroup.removeView(gStreamingView[streamViewIndex]);
					}
					gStreamingView[streamViewIndex] = new StreamingView2(this);
					gStreamingView[streamViewIndex]
							.setOnTouchListener(new streamingTouchListener());
					gStreamingView[streamViewIndex].setTag(layoutIndex);
					vl.addView(gStreamingView[streamViewIndex]);
					gStreamingView[streamViewIndex].init();
					startStreamingView(gStreamingView[streamViewIndex],
							layoutInfo);
				}
				else {
					// A view may have only one parent, so a reused placeholder is removed from its
					// old column before being added here.
					if(imgView[streamViewIndex]==null) {
						imgView[streamViewIndex]=new ImageView(this);
						imgView[streamViewIndex].setImageResource(R.drawable.cell_bg);
						imgView[streamViewIndex].setAdjustViewBounds(false);
						imgView[streamViewIndex].setScaleType(ImageView.ScaleType.FIT_XY);
					}
					else {
						viewGroup = (ViewGroup) imgView[streamViewIndex]
								.getParent();
						viewGroup.removeView(imgView[streamViewIndex]);
					}
					vl.addView(imgView[streamViewIndex]);
				}
			}
		}
		// Sizes the new cells for the current display.
		modifyPageLayout();
	}
	 /**
	  * Back closes the about panel when it is visible, otherwise asks to confirm exit; either way
	  * the key is consumed, and other keys get the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean ret = true;
		 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			 LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
			 if(aboutLayout.getVisibility()!=View.GONE) {
				 aboutLayout.setVisibility(View.GONE);
			 }
			 else {
				 Dialog.alertDialog("Do you want to exit "+getResources().getText(R.string.app_name)+"?",this,"exit");
			 }
			 return ret;
		 }
		 ret = super.onKeyDown(keyCode, event);
		 return ret;
	 }
	 public void exit() {
		this.finish(); 
	 }
	 /**
	  * Each stream view has its own instance, so taps on different cells never pair. Two
	  * ACTION_DOWN events less than 250 ms apart open SingleViewActivity for the cell's layout
	  * index: downs at 1000 and 1200 ms open it, while 1000 and 1300 ms make the second the new
	  * first tap. Resetting to -1 means a third tap starts a new pair, and every touch event is
	  * consumed.
	  */
	 private class streamingTouchListener implements OnTouchListener {

			private long lastTouchTime = -1;

			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					long thisTime = System.currentTimeMillis();
					if (thisTime - lastTouchTime < 250) {
						// Double tap

						Intent intent = new Intent();
						intent.setClass(PageViewActivity.this,
								SingleViewActivity.class);
						Bundle bData = new Bundle();
						bData.putInt("LayoutIndex", (Integer) v.getTag());
						intent.putExtras(bData);
						startActivity(intent);

						lastTouchTime = -1;
					} else {
						// Too slow
						lastTouchTime = thisTime;
					}
				}
				return true;
			}

		}
}
