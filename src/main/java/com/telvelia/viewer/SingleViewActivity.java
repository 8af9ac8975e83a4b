/*
 * Shows one camera's stream in a StreamingView2 and moves the screen between live view, playback,
 * PTZ, ePTZ, setup and camera-info states. The current state is the text of the status TextView
 * ("Normal>", "PTZ>", "Setup>" and so on), read back with checkStatusText, together with the
 * liveMode and playbackRun flags. Menu actions usually call changeToNormalStatus first to hide
 * every overlay, then set their own status text and swap the touch listener on the streaming view.
 * Camera settings come from LayoutInfoEditer by layoutIndex, and user choices are written back
 * there. A daemon Timer posts STATUS_RECONNECT to the main-thread handler, which restarts a live
 * stream whose streamingStatus is -1.
 */
package com.telvelia.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import at.bookworm.widget.segcontrol.SegmentedControlButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SingleViewActivity extends Activity {
	
	/**
	 * Message codes handled by the handler field. timerTask posts STATUS_RECONNECT, and
	 * STATUS_PTZ_ERROR opens an authorization dialog; PTZSender is given the same handler.
	 */
	public static final int STATUS_RECONNECT = 1;
	public static final int STATUS_PTZ_ERROR = 2;
	
	/**
	 * Static so the static onTimeOn can reach the view without an instance. It is created in
	 * onCreate and set to null in onDestroy, so a newer instance of this activity replaces the one
	 * an older instance made.
	 */
	private static StreamingView2 gStreamingView = null;
	/**
	 * Holds the activity itself and is passed to Dialog.infoDialog from the static onTimeOn and
	 * from the handler.
	 */
	static Object theObject = null;
	/**
	 * Text size in scaled units: 16 on phones and 24 on tablets. SegmentedControlButton paints
	 * take pixels, so those calls multiply it by the display density.
	 */
	private int textSize = 16;
	/**
	 * Slot index shared by every LayoutInfoEditer call here. Swipes keep it within 0 to
	 * Config.pageCount * 4 - 1, wrapping at both ends.
	 */
	private int layoutIndex = 0;
	
	/**
	 * Both listeners are created once and swapped onto gStreamingView by the status changes;
	 * changeChannelListener is the default one.
	 */
	private ptzTouchListener ptzListener = new ptzTouchListener(); 
	private changeChannelTouchListener changeChannelListener = new changeChannelTouchListener(); 
	/**
	 * Set by onConfigurationChanged from the display's width and height, not from the
	 * Configuration argument.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Captured in onPrepareOptionsMenu; until then enableMenu, disableMenu and mountTypeChanged do
	 * nothing.
	 */
	private Menu menu = null;

	/**
	 * Start of the chosen playback range in seconds since the epoch; setPlaybackTime shows only
	 * later times. It is zeroed for DeviceType 0 so every reported time is shown.
	 */
	private long playbackStartTime = 0;
	private boolean liveMode = true;
	/**
	 * True while playback runs; a tap on the playback view pauses or resumes and flips it, and
	 * onResume/onPause respect it.
	 */
	private boolean playbackRun = true;
	/**
	 * One-shot permission for startViewAnimation: set just before a fade is wanted and cleared
	 * once the fade starts.
	 */
	private boolean showAnimation = false;
	
	/**
	 * While it is 0, modifyStreamIndexRadioGroupUISize also sizes the stream label text.
	 */
	private int streamIndexWidth = 0;   
	
	/**
	 * Created in onResume and cancelled in onPause, both only when Config.useTimer is false; a
	 * cancelled Timer cannot be rescheduled, so each resume makes a new one.
	 */
	Timer reconnectTimer = null;
	
	/**
	 * Default touch handler on the streaming view. In live mode a horizontal swipe of more than
	 * 120 px steps to the next or previous slot, and a shorter gesture toggles camera info; in
	 * playback a tap pauses or resumes.
	 */
	private class changeChannelTouchListener implements View.OnTouchListener{
		private PointF start = new PointF();
		private PointF end = new PointF();

		/**
		 * Returns true when a swipe changed the slot and false when the camera-info panel was
		 * toggled. Swipes act only in the "Normal>" state. Example: down at x=400 and up at x=250
		 * gives 400-250=150 > 120, so it moves to the next slot.
		 */
		private boolean changeStreamingView(PointF e1, PointF e2){
			boolean findNext = true;
			
			if(checkStatusText("Normal>") && (e1.x - e2.x) > 120.0F){
				LayoutInfo layoutInfo = null;
				
				// Skips slots for which getLayoutInfo returns null; the loop ends only on a
				// non-null slot, so at least one slot must be configured.
				do{
					++layoutIndex;
					// Wraps forward: with pageCount 2 there are 8 slots, and index 7 steps to 8,
					// which becomes 0.
					if(layoutIndex == Config.pageCount * 4){
						layoutIndex = 0;
					}
					layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
				}
				while(layoutInfo == null);
				restartStreamingView(layoutInfo);
			}
			else if (checkStatusText("Normal>") && (e1.x - e2.x) < -120.0F){
				LayoutInfo layoutInfo = null;
				
				do{
					--layoutIndex;
					// Wraps backward: from index 0 the decrement gives -1, which becomes pageCount
					// * 4 - 1.
					if(layoutIndex == -1){
						layoutIndex = Config.pageCount * 4 - 1;
					}
					layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
				}
				while(layoutInfo == null);
				restartStreamingView(layoutInfo);
			}
			else{
				// Reached by a gesture of 120 px or less, or by any gesture outside "Normal>". The
				// first such gesture opens camera info, and the next one returns to the normal
				// state.
				if(checkStatusText("Camera info>") == false){
					setStatusText("Camera info>");
					displayDeviceInfo();
					LinearLayout deviceInfoLayout = (LinearLayout) findViewById(R.id.infoLayout);
					deviceInfoLayout.setVisibility(View.VISIBLE);
					
					RelativeLayout lableLayout = (RelativeLayout) findViewById(R.id.lableLayout);
					lableLayout.setVisibility(View.VISIBLE);
				}
				else{
					changeToNormalStatus();
				}
				findNext = false;
			}
			
			return findNext;
		}
		
		/**
		 * Records the start point on DOWN and acts on UP. Returning true consumes the whole
		 * gesture, which is what lets the UP event arrive here.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					start.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP: {
					if (!liveMode) {
						// Taps in playback are ignored until the stream reports a status of at
						// least 1.
						if (gStreamingView.streamingStatus >= 1L) {
							ImageView playBackAction = (ImageView) findViewById(R.id.playBackAction);
							playBackAction.setVisibility(View.VISIBLE);

							if (playbackRun) {
								gStreamingView.pauseStreaming();
								// The action icon shows the state just entered and fades out over
								// 3000 ms through startViewAnimation.
								playBackAction.setBackgroundResource(R.drawable.player_pause);
							} else {
								gStreamingView.resumeStreaming();
								playBackAction.setBackgroundResource(R.drawable.player_play);
							}
								
							// startViewAnimation does nothing unless this flag is set first.
							showAnimation = true; 
							startViewAnimation(R.id.playBackAction, 3000);
							
							playbackRun = !playbackRun;
						}
					} else {
						end.set(event.getX(), event.getY());
						changeStreamingView(start, end);
					}
					break;
				}
				default:
					break;
			}
			
			return true;
		}
	}
	
	/**
	 * Touch handler for the PTZ state. A one-finger drag of more than 120 px sends a pan command,
	 * and a two-finger pinch sends a zoom command; each command is a new PTZSender built from the
	 * current slot's LayoutInfo and the handler.
	 */
	private class ptzTouchListener implements View.OnTouchListener{
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		private int mode = NONE;
		private PointF start = new PointF();
		private PointF end = new PointF();
		private float oldDist = 1f;

		/**
		 * Distance between the first two pointers, e.g. points (0,0) and (30,40) give
		 * sqrt(900+1600) = 50. The event must hold at least two pointers.
		 */
		private float spacing(MotionEvent event) {
			 float x = event.getX(0) - event.getX(1);
			 float y = event.getY(0) - event.getY(1);
			 return FloatMath.sqrt(x * x + y * y);
		}
		
		/**
		 * The horizontal test comes first, so a diagonal drag past 120 px on both axes pans left
		 * or right only. Example: start (500,300), end (300,320) gives 200 > 120, so "Left". Drags
		 * of 120 px or less on both axes send nothing.
		 */
		private void panControl(PointF e1, PointF e2){
			LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
			if((e1.x - e2.x) > 120.0F){
				new PTZSender(layoutInfo, "Left", handler);
			}
			else if((e1.x - e2.x) < -120.0F){
				new PTZSender(layoutInfo, "Right", handler);
			}
			else if((e1.y - e2.y) > 120.0F){
				new PTZSender(layoutInfo, "Up", handler);
			}
			else if((e1.y - e2.y) < -120.0F){
				new PTZSender(layoutInfo, "Down", handler);
			}
		}
		
		/**
		 * A shrinking finger distance zooms out and anything else zooms in. Example: old 200 and
		 * new 100 give 0.5 < 1, so "ZoomOut"; an unchanged distance gives 1, so "ZoomIn".
		 */
		private void zoomControl(float oldDist, float newDist){
			LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
			if((newDist / oldDist) < 1f){
				new PTZSender(layoutInfo, "ZoomOut", handler);
			}
			else{
				new PTZSender(layoutInfo, "ZoomIn", handler);
			}
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					start.set(event.getX(), event.getY());
					mode = DRAG;
					// Fades the PTZ hint over 500 ms on the first touch after the menu armed
					// showAnimation; later touches do not fade it again.
					startViewAnimation(R.id.tip_ptz, 500);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger turns the gesture into a zoom only when the fingers are more
					// than 10 px apart; otherwise the gesture stays a drag.
					oldDist = spacing(event);
					if (oldDist > 10f) {
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
				// Both kinds of UP end the gesture. After a pinch the first POINTER_UP sends the
				// zoom and sets NONE, so the final UP sends nothing.
				case MotionEvent.ACTION_POINTER_UP:
					if(mode == DRAG){
						end.set(event.getX(), event.getY());
						panControl(start, end);
					}
					else if(mode == ZOOM){
					    // On POINTER_UP the leaving pointer is still in the event, so the distance
					    // is measured between both fingers.
					    float newDist = spacing(event);
					    if (newDist > 10f) {
							zoomControl(oldDist, newDist);
					    }
					}
					mode = NONE;
					break;
				default:
					break;
			}
			
			return true;
		}
	}
	
	/**
	 * Hides the view with the given id when its fade ends. Without this the view would jump back
	 * to full opacity, because the alpha animation does not keep its last frame.
	 */
	private class viewAnimationListener implements Animation.AnimationListener{
		private int id = 0;
		
		viewAnimationListener(int id){
			this.id = id;
		}
		
		@Override
		public void onAnimationStart(Animation _animation) {
		}

		@Override
		public void onAnimationEnd(Animation _animation) {
			ImageView tipPTZ = (ImageView) findViewById(id);
			tipPTZ.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation _animation) {
		}
	}
	
	/**
	 * On finger up over a stream segment, maps the button id to stream 1 to 3, with any other id
	 * giving 4. The value is saved and the stream restarted only when it differs from the stored
	 * one. Returning false lets the button process the touch itself.
	 */
	private class streamIndexTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP: {
					LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(
							SingleViewActivity.this, layoutIndex);
					int streamindex = 0;
					
					if(v.getId() == R.id.streamOption1){
						streamindex = 1;
					}
					else if(v.getId() == R.id.streamOption2){
						streamindex = 2;
					}
					else if(v.getId() == R.id.streamOption3){
						streamindex = 3;
					}
					else{
						streamindex = 4;
					}
					
					if (layoutInfo.UserSetStream != streamindex) {
						layoutInfo.UserSetStream = streamindex;
						LayoutInfoEditer.setLayoutInfo(SingleViewActivity.this, layoutIndex,
								layoutInfo);
						
						restartStreamingView(layoutInfo);
					}
					break;
				}
			}

			return false;
		}
		
	}
	
	/**
	 * Runs on the Timer's background thread, so it only posts STATUS_RECONNECT; the handler then
	 * runs ReconnectMessage on the thread that owns it.
	 */
	public class timerTask extends TimerTask{
		public void run(){
			Message m = new Message();
			m.what = STATUS_RECONNECT;
			handler.sendMessage(m);
		}    	
	}
	
	/**
	 * Applies textSize to the date and time picker fields and splits the button row in two: cancel
	 * at half the display width, and play the same width to its right, e.g. 540 px each on a 1080
	 * px display.
	 */
	private void modifyTimeRadioGroupUISize() {
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		
		datePicker.date_display.setTextSize(textSize);
		datePicker.year_display.setTextSize(textSize);
		datePicker.month_display.setTextSize(textSize);
		datePicker.textMonth.setTextSize(textSize);
		datePicker.textDay.setTextSize(textSize);
		datePicker.textYear.setTextSize(textSize);
		
		timePicker.am_pm.setTextSize(textSize);
		timePicker.hour_display.setTextSize(textSize);
		timePicker.min_display.setTextSize(textSize);
		timePicker.textHour.setTextSize(textSize);
		timePicker.textMin.setTextSize(textSize);
		
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.WRAP_CONTENT);
		cancelButton.setLayoutParams(para);
		
		Button playButton = (Button) findViewById(R.id.playButton);
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.WRAP_CONTENT);
		para1.addRule(RelativeLayout.RIGHT_OF, R.id.cancelButton);
		playButton.setLayoutParams(para1);
	}
	
	/**
	 * Shows the first totalStream segments and gives them backgrounds that join into one bar:
	 * left, middles, right. A single segment gets the middle style. Example: totalStream 3 gives
	 * option1 left, option2 middle, option3 right and option4 gone. Values of 0 or less behave
	 * like 1.
	 */
	private void modifyStreamIndexRadioGroupUISize(int totalStream){
		if(streamIndexWidth == 0){
			TextView streamIndexText = (TextView) findViewById(R.id.streamIndexText);
			streamIndexText.setTextSize(textSize);
		}
		
		SegmentedControlButton Segmented = (SegmentedControlButton) findViewById(R.id.streamOption1);
		// The paint size is in pixels, e.g. textSize 16 at density 2.0 gives 32 px.
		Segmented.textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
		if(1 < totalStream){
			Segmented.backgroundUnselected = getResources().getDrawable(R.drawable.btn_9patch_left);
			Segmented.backgroundSelected = getResources().getDrawable(R.drawable.btn_9patch_select_left);
		}
		else{
			Segmented.backgroundUnselected = getResources().getDrawable(R.drawable.btn_9patch_middle);
			Segmented.backgroundSelected = getResources().getDrawable(R.drawable.btn_9patch_select_middle);
		}

		Segmented = (SegmentedControlButton) findViewById(R.id.streamOption2);
		Segmented.textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
		if(totalStream < 2){
			Segmented.setVisibility(View.GONE);
		}
		else{
			Segmented.setVisibility(View.VISIBLE);
			if(totalStream == 2){
				Segmented.backgroundUnselected = getResources().getDrawable(R.drawable.btn_9patch_right);
				Segmented.backgroundSelected = getResources().getDrawable(R.drawable.btn_9patch_select_right);
			}
			else{
				Segmented.backgroundUnselected = getResources().getDrawable(R.drawable.btn_9patch_middle);
				Segmented.backgroundSelected = getResources().getDrawable(R.drawable.btn_9patch_select_middle);
			}
		}
		
		Segmented = (SegmentedControlButton) findViewById(R.id.streamOption3);
		Segmented.textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
		if(totalStream < 3){
			Segmented.setVisibility(View.GONE);
		}
		else{
			Segmented.setVisibility(View.VISIBLE);
			if(totalStream == 3){
				Segmented.backgroundUnselected = getResources().getDrawable(R.drawable.btn_9patch_right);
				Segmented.backgroundSelected = getResources().getDrawable(R.drawable.btn_9patch_select_right);
			}
			else{
				Segmented.backgroundUnselected = getResources().getDrawable(R.drawable.btn_9patch_middle);
				Segmented.backgroundSelected = getResources().getDrawable(R.drawable.btn_9patch_select_middle);
			}
		}
		
		Segmented = (SegmentedControlButton) findViewById(R.id.streamOption4);
		Segmented.textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
		if(totalStream < 4){
			Segmented.setVisibility(View.GONE);
		}
		else{
			Segmented.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies textSize to the fisheye label and the three view segments, scaling the segment
	 * paints by density as for the stream buttons.
	 */
	private void modifyFisheyeViewRadioGroupTextSize(){
		TextView fisheyeViewText = (TextView) findViewById(R.id.fisheyeViewText);
		fisheyeViewText.setTextSize(textSize);
		
		SegmentedControlButton Segmented = (SegmentedControlButton) findViewById(R.id.viewOption1);
		Segmented.textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
		
		SegmentedControlButton Segmented1 = (SegmentedControlButton) findViewById(R.id.viewOption2);
		Segmented1.textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
		
		SegmentedControlButton Segmented2 = (SegmentedControlButton) findViewById(R.id.viewOption3);
		Segmented2.textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Enters playback: it clears the time label, sets liveMode false and playbackRun true, and
	 * shows the playback bar. It runs before playbackStreamingView, so the disableMenu call there
	 * takes its playback branch.
	 */
	private void resetPlaybackStatus(){
		TextView playbackTimeText = (TextView) findViewById(R.id.playbackTimeText);
		playbackTimeText.setText("");
		playbackTimeText.setVisibility(View.VISIBLE);
		
		liveMode = false;
		playbackRun = true;
		
		RelativeLayout playbackLayout = (RelativeLayout) findViewById(R.id.playbackLayout);
		playbackLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True when the shorter screen side is over 720 px. It is computed once in onCreate.
	 */
	boolean isTablet = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Full-screen flags are set before setContentView.
		getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.singleview);
		
		theObject = this;
		
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		// Compares the shorter side with 720, e.g. 800x1280 gives 800 > 720, a tablet, while
		// 720x1280 does not.
		if(width < height){
			if(720 < width){
				isTablet = true;
			}
		}
		else{
			if(720 < height){
				isTablet = true;
			}
		}
		
		// Tablets get larger text, a translucent background behind the picker panel and the button
		// row placed below the time picker.
		if(isTablet){
			textSize = 24;
			
			RelativeLayout packLayout = (RelativeLayout) findViewById(R.id.packLayout);
			packLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
			
			RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.buttonLayout);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			para.addRule(RelativeLayout.BELOW, R.id.timePicker);
			buttonLayout.setLayoutParams(para);
		}
        
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; a missing LayoutIndex key reads as 0.
		layoutIndex = extras.getInt("LayoutIndex");
		
		final int templayoutindex = layoutIndex;
		final LayoutInfo templayoutInfo = LayoutInfoEditer.getLayoutInfo(this, templayoutindex);
		//when templayoutInfo have no data ,refresh and reset layoutInfo
		if( (templayoutInfo.RtspPort == 0 || templayoutInfo.SupportPlayBack == null) && templayoutInfo.DeviceType == 0){
			
			// Handles only MSG_SERVER_QUERY_DONE. It copies the first RTSP port and the first
			// playback-support value from the query result into the slot and saves it. A port
			// string that is not a number makes Integer.valueOf throw.
			Handler correcthandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what != QueryDeviceInfo.MSG_SERVER_QUERY_DONE)
						return;
					templayoutInfo.RtspPort = Integer.valueOf((String) QueryDeviceInfo.getInstance().serverNodeList.getRtspPort().get(0));
					templayoutInfo.SupportPlayBack = (String) QueryDeviceInfo.getInstance().serverNodeList.getSupportPlayBack().get(0);  
					LayoutInfoEditer.setLayoutInfo(SingleViewActivity.this , templayoutindex, templayoutInfo);
					Log.i(SingleViewActivity.class.getSimpleName(),"Correct layoutinfo!!");
					super.handleMessage(msg);
				}
			};
			QueryDeviceInfo.queryCamera(templayoutInfo.UserDefineName, templayoutInfo.CameraIP, templayoutInfo.CameraPort, templayoutInfo.CameraUserName, templayoutInfo.CameraPassword, templayoutInfo.UserSetStream, correcthandler,this);
		}
		
		// Sizes the stream buttons for four streams; loadCameraSettingToUI later applies the
		// camera's real stream count.
		modifyTimeRadioGroupUISize();
		modifyStreamIndexRadioGroupUISize(4);
		modifyFisheyeViewRadioGroupTextSize();
		
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.streamingLerout);
		// The streaming view is added to the layout before cellAllView is raised, so cellAllView
		// draws over the video.
		gStreamingView = new StreamingView2(this, this);
	    layout.addView(gStreamingView);
	    
	    ImageView cellAllView = (ImageView) findViewById(R.id.cellAllView);
	    layout.bringChildToFront(cellAllView);
	    
		TextView lableView = (TextView) findViewById(R.id.deviceLableText);
		lableView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		lableView.setTextSize(textSize + 8);
		
		TextView statusText = (TextView) findViewById(R.id.statusText);
		statusText.setTextSize(textSize);
		
        // It must run after gStreamingView exists, because it installs the touch listener on that
        // view.
        changeToNormalStatus();
        
        RadioGroup fisheyeView = (RadioGroup) findViewById(R.id.radioGroup2);
        // Maps viewOption1 to 3 to dewarp types 0 to 2, with any other id giving 0. It applies the
        // value to the view and saves it to the slot.
        fisheyeView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
				int fisheyeView = 0;
				if(checkedId == R.id.viewOption1){
					fisheyeView = 0;
				}
				else if(checkedId == R.id.viewOption2){
					fisheyeView = 1;
				}
				else if(checkedId == R.id.viewOption3){
					fisheyeView = 2;
				}
				gStreamingView.setDewarpType(fisheyeView);
				layoutInfo.FisheyeView = fisheyeView;
				LayoutInfoEditer.setLayoutInfo(SingleViewActivity.this, layoutIndex, layoutInfo);
			}
		});
        
        SegmentedControlButton streamButton = (SegmentedControlButton) findViewById(R.id.streamOption1);
        streamButton.setOnTouchListener(new streamIndexTouchListener());
        
        SegmentedControlButton streamButton1 = (SegmentedControlButton) findViewById(R.id.streamOption2);
        streamButton1.setOnTouchListener(new streamIndexTouchListener());
        
        SegmentedControlButton streamButton2 = (SegmentedControlButton) findViewById(R.id.streamOption3);
        streamButton2.setOnTouchListener(new streamIndexTouchListener());
        
        SegmentedControlButton streamButton3 = (SegmentedControlButton) findViewById(R.id.streamOption4);
        streamButton3.setOnTouchListener(new streamIndexTouchListener());
        
        Button playButton = (Button) findViewById(R.id.playButton);
        playButton.setTextSize(textSize);
        // DOWN shows the pressed image. UP builds the start time from the pickers, switches to
        // playback and starts it. Other actions restore the normal image. Returning false leaves
        // default button handling in place.
        playButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.btn_bottom2_down);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
					DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					// The Date constructor counts years from 1900 and months from 0, so picker
					// year Y becomes Y-1900 and picker month 3 becomes index 2; seconds are fixed
					// at 0 and local time is used.
					Date startDate = new Date( datePicker.getYear()-1900, 
											   datePicker.getMonth()-1, 
											   datePicker.getDayOfMonth(), 
											   timePicker.getCurrentHour(),
											   timePicker.getCurrentMinute(), 
											   0);

					// Milliseconds become seconds to match the times passed to setPlaybackTime.
					playbackStartTime = startDate.getTime() / 1000;
					
					String start = dateformat.format(startDate);
					// The end time is the start plus one year (365 days), and both are
					// formatted as yyyyMMdd_HHmmss for the query string.
					Date endDate = new Date(startDate.getTime() + 365L * 24 * 60 * 60 * 1000);
					
					String end = dateformat.format(endDate);

					v.setBackgroundResource(R.drawable.btn_bottom2);
					RelativeLayout packLayout = (RelativeLayout) findViewById(R.id.packLayout);
					packLayout.setVisibility(View.INVISIBLE);
					
					// In playback the channel listener turns taps into pause and resume.
					gStreamingView.setOnTouchListener(changeChannelListener);
					
					resetPlaybackStatus();

					LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
					// The live stream is ended before playback reuses the same view.
					endStreamingView();
					
					String playTime = "";
					// DeviceType 0 gets lower-case stime/etime with ".000" millisecond suffixes
					// and loctime=1, and playbackStartTime is set to 0 so every time it reports is
					// shown. Other types get upper-case names with a leading '&', since the string
					// is appended after the LOCATION value.
					if(layoutInfo.DeviceType == 0){
						playTime = "stime=" + start + ".000&etime=" + end + ".000&loctime=1";
						playbackStartTime = 0;
					}
					else{
						playTime = "&STIME=" + start + "&ETIME=" + end + "&LOCTIME=true";
					}
					
					Log.i("singleview", "start:" + start + "end:"  + end); 
					Log.i("singleview", "Play time =" + playTime);
			    	playbackStreamingView(gStreamingView, layoutInfo, playTime);
				}
				else{
					v.setBackgroundResource(R.drawable.btn_bottom2);
				}
				return false;
			}
		});
        
        Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setTextSize(textSize);
		// Cancel closes the picker panel through changeToNormalStatus; the status it shows follows
		// liveMode.
		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.btn_bottom2_down);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					changeToNormalStatus();
					v.setBackgroundResource(R.drawable.btn_bottom2);
				}
				else{
					v.setBackgroundResource(R.drawable.btn_bottom2);
				}
				return false;
			}
		});
        
		TextView playbackTimeText = (TextView) findViewById(R.id.playbackTimeText);
		playbackTimeText.setTextSize(textSize);
		
		RelativeLayout playbackLayout = (RelativeLayout) findViewById(R.id.playbackLayout);
		// The playback bar stays hidden until resetPlaybackStatus shows it, and it is raised above
		// the streaming view.
		playbackLayout.setVisibility(View.INVISIBLE);
		layout.bringChildToFront(playbackLayout);
		
		ImageView playBackAction = (ImageView) findViewById(R.id.playBackAction);
		playBackAction.setVisibility(View.INVISIBLE);
		
		// Applies the layout for the current orientation at startup; the null argument skips the
		// superclass call.
		onConfigurationChanged(null);
	}
	
	/**
	 * Resets to the base state. The status becomes "Normal>" or "Playback>" by liveMode, the
	 * setup, info, hint and picker overlays are hidden, and the channel-swipe listener is
	 * restored. The label strip is hidden only in landscape, because portrait keeps it permanently
	 * visible.
	 */
	private void changeToNormalStatus(){
    	if(liveMode){
    		setStatusText("Normal>");
    	}
    	else{
    		setStatusText("Playback>");
    	}
    	RelativeLayout fisheyeSetup = (RelativeLayout) findViewById(R.id.fisheyeSetupLayout);
    	fisheyeSetup.setVisibility(View.INVISIBLE);
    	
    	LinearLayout deviceInfoLayout = (LinearLayout) findViewById(R.id.infoLayout);
    	deviceInfoLayout.setVisibility(View.INVISIBLE);
		
    	ImageView tipPTZ = (ImageView) findViewById(R.id.tip_ptz);
    	tipPTZ.setVisibility(View.INVISIBLE);
    	// Stops a running fade so its end listener does not act after the reset.
    	tipPTZ.clearAnimation();
    	
		RelativeLayout packLayout = (RelativeLayout) findViewById(R.id.packLayout);
		packLayout.setVisibility(View.INVISIBLE);

		if(Configuration.ORIENTATION_LANDSCAPE == orientation){
			RelativeLayout lableLayout = (RelativeLayout) findViewById(R.id.lableLayout);
			lableLayout.setVisibility(View.INVISIBLE);
		}
		
		gStreamingView.setOnTouchListener(changeChannelListener);
	}
	
	/**
	 * Reads the slot again each time, so the panel shows the stream just chosen in setup.
	 */
	private void displayDeviceInfo(){
		LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
		
		TextView deviceName = (TextView) findViewById(R.id.deviceName);
		deviceName.setText("Name: " + layoutInfo.UserDefineName);
		deviceName.setTextSize(textSize);
		
		TextView deviceIP = (TextView) findViewById(R.id.deviceIP);
		deviceIP.setText("IP: " + layoutInfo.CameraIP);
		deviceIP.setTextSize(textSize);
		
		TextView deviceModel = (TextView) findViewById(R.id.deviceModel);
		deviceModel.setText("Model: " + layoutInfo.ModelName);
		deviceModel.setTextSize(textSize);
		
		TextView deviceStream = (TextView) findViewById(R.id.deviceStream);
		deviceStream.setText("Stream: " + layoutInfo.UserSetStream);
		deviceStream.setTextSize(textSize);
	}

	/**
	 * The status text doubles as the state variable; checkStatusText compares against it.
	 */
	private void setStatusText(String text){
		TextView statusText = (TextView) findViewById(R.id.statusText);
		statusText.setText(text);
	}
	
	private boolean checkStatusText(String text){
		TextView statusText = (TextView) findViewById(R.id.statusText);
		// The comparison ignores case, but the labels passed here must otherwise match what
		// setStatusText wrote exactly.
		return statusText.getText().toString().equalsIgnoreCase(text);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig != null){
			super.onConfigurationChanged(newConfig);
		}
				
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		
		RelativeLayout lableLayout = (RelativeLayout) findViewById(R.id.lableLayout);
		LinearLayout deviceInfoLayout = (LinearLayout) findViewById(R.id.infoLayout);
		RelativeLayout fisheyeSetupLayout = (RelativeLayout) findViewById(R.id.fisheyeSetupLayout);
		
		TextView statusText = (TextView) findViewById(R.id.statusText);
		TextView deviceLableText = (TextView) findViewById(R.id.deviceLableText);
		
		TextView deviceName = (TextView) findViewById(R.id.deviceName);
		TextView deviceIP = (TextView) findViewById(R.id.deviceIP);
		TextView deviceModel = (TextView) findViewById(R.id.deviceModel);
		TextView deviceStream = (TextView) findViewById(R.id.deviceStream);
		
		TextView fisheyeViewText = (TextView) findViewById(R.id.fisheyeViewText);
		TextView streamIndexText = (TextView) findViewById(R.id.streamIndexText);
		
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		
		RelativeLayout playbackLayout = (RelativeLayout) findViewById(R.id.playbackLayout);
		TextView playbackTimeText = (TextView) findViewById(R.id.playbackTimeText);
		
		ImageView cellAllView = (ImageView) findViewById(R.id.cellAllView);
		
		if(width < height){
			orientation = Configuration.ORIENTATION_PORTRAIT;
			
			int tmpHeight = 0;
			if(width < height){
				// The video height is 0.375 of the screen height, e.g. 1280 gives 480 px.
				tmpHeight = (int)(height * 0.1875 * 2);
			}
			else{
				tmpHeight = (int)(height * 0.1875 * 4);
			}
			
			LayoutParams para = new LayoutParams(width, tmpHeight);
			para.addRule(RelativeLayout.CENTER_IN_PARENT);
			if(gStreamingView != null){
				gStreamingView.setLayoutParams(para);
			}
			
			LayoutParams para1 = new LayoutParams(width, tmpHeight);
			para1.addRule(RelativeLayout.CENTER_IN_PARENT);
			cellAllView.setLayoutParams(para1);
			
			lableLayout.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00));
			lableLayout.setVisibility(View.VISIBLE);
			
			deviceInfoLayout.setBackgroundColor(Color.TRANSPARENT);
			
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Places the info block just under the centered video: with height 1280 and video 480,
			// (800 / 2) + 480 = 880.
			int topmargin = ((height - tmpHeight) / 2) + tmpHeight;
			lp.topMargin = topmargin;
			deviceInfoLayout.setLayoutParams(lp);
			
			fisheyeSetupLayout.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00));

			statusText.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			LayoutParams para2 = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			para2.topMargin = 0;
			para2.bottomMargin = 10;		
			para2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			para2.addRule(RelativeLayout.BELOW, R.id.statusText);
			deviceLableText.setLayoutParams(para2);
			deviceLableText.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			deviceName.setLayoutParams(param);
			deviceName.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			deviceIP.setLayoutParams(param1);
			deviceIP.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			deviceModel.setLayoutParams(param2);
			deviceModel.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			deviceStream.setLayoutParams(param3);
			deviceStream.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			fisheyeViewText.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			streamIndexText.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			if(isTablet == false){
				modifyTimeRadioGroupUISize();
				
				LayoutParams para3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				para3.addRule(RelativeLayout.CENTER_HORIZONTAL);
				datePicker.setLayoutParams(para3);
				
				LayoutParams para4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				para4.addRule(RelativeLayout.CENTER_HORIZONTAL);
				para4.addRule(RelativeLayout.BELOW, R.id.datePicker);
				timePicker.setLayoutParams(para4);
			}
			else{
				// Centers the date and time pickers side by side from their current on-screen
				// widths: width 1200, date 500 and time 300 give a margin of 400 / 2 = 200.
				Rect r1 = new Rect();
				Rect r2 = new Rect();
				datePicker.getGlobalVisibleRect(r1);
				timePicker.getGlobalVisibleRect(r2);
				
				int leftmargin = width - r1.width() - r2.width();
				LayoutParams para3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				para3.leftMargin = leftmargin / 2;
				datePicker.setLayoutParams(para3);
				
				LayoutParams para4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				para4.addRule(RelativeLayout.RIGHT_OF, R.id.datePicker);
				timePicker.setLayoutParams(para4);
				
				Button cancelButton = (Button) findViewById(R.id.cancelButton);
				RelativeLayout.LayoutParams para5 = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.WRAP_CONTENT);
				cancelButton.setLayoutParams(para5);
				
				Button playButton = (Button) findViewById(R.id.playButton);
				RelativeLayout.LayoutParams para6 = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.WRAP_CONTENT);
				para6.addRule(RelativeLayout.RIGHT_OF, R.id.cancelButton);
				playButton.setLayoutParams(para6);
			}
			
			RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			para3.addRule(RelativeLayout.BELOW, R.id.cellAllView);
			playbackLayout.setLayoutParams(para3);
			playbackLayout.setBackgroundColor(Color.argb(0, 0x00, 0x00, 0x00));
			
			playbackTimeText.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			
			datePicker.textMonth.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			datePicker.textDay.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			datePicker.textYear.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
				
			timePicker.textHour.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
			timePicker.textMin.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
		}
		else{
			orientation = Configuration.ORIENTATION_LANDSCAPE;
			
			boolean hideNavi = PageViewActivity.fullscreen;
			if(hideNavi){
				LayoutParams params = new LayoutParams(width, height);
				gStreamingView.setLayoutParams(params);
				
				LayoutParams params1 = new LayoutParams(width, height);
				cellAllView.setLayoutParams(params1);
			}
			else{

				// Takes one seventh off the width and puts half of it on the left, so the video is
				// centered: width 1400 gives 1200 px with 100 px each side.
				LayoutParams params = new LayoutParams(width - (width / 7), height);
				params.leftMargin = width / 14;
				gStreamingView.setLayoutParams(params);

				LayoutParams params1 = new LayoutParams(width - (width / 7), height);
				params1.leftMargin = width / 14;
				cellAllView.setLayoutParams(params1);
			}
			
			lableLayout.setBackgroundColor(Color.argb(0xCC, 0x00, 0x00, 0x00));
			// In landscape the label strip stays visible only while camera info is open.
			if(checkStatusText("Camera info>") == false){
				lableLayout.setVisibility(View.INVISIBLE);
			}
			deviceInfoLayout.setBackgroundColor(Color.argb(0xCC, 0x00, 0x00, 0x00));
			fisheyeSetupLayout.setBackgroundColor(Color.argb(0xCC, 0x00, 0x00, 0x00));
			
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			deviceInfoLayout.setLayoutParams(lp);
			
			statusText.setTextColor(Color.WHITE);
			
			LayoutParams para2 = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			para2.topMargin = 15;
			para2.bottomMargin = 0;
			para2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			deviceLableText.setLayoutParams(para2);
			deviceLableText.setTextColor(Color.WHITE);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.leftMargin = 10;
			deviceName.setLayoutParams(param);
			deviceName.setTextColor(Color.WHITE);
			
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param1.leftMargin = 10;
			deviceIP.setLayoutParams(param1);
			deviceIP.setTextColor(Color.WHITE);
			
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param2.leftMargin = 10;
			deviceModel.setLayoutParams(param2);
			deviceModel.setTextColor(Color.WHITE);
			
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param3.leftMargin = 10;
			deviceStream.setLayoutParams(param3);
			deviceStream.setTextColor(Color.WHITE);
			
			fisheyeViewText.setTextColor(Color.WHITE);
			streamIndexText.setTextColor(Color.WHITE);
			
			if(isTablet == false){
				modifyTimeRadioGroupUISize();
			}
			else{
				datePicker.textMonth.setTextColor(Color.WHITE);
				datePicker.textDay.setTextColor(Color.WHITE);
				datePicker.textYear.setTextColor(Color.WHITE);
					
				timePicker.textHour.setTextColor(Color.WHITE);
				timePicker.textMin.setTextColor(Color.WHITE);
				
				Button cancelButton = (Button) findViewById(R.id.cancelButton);
				RelativeLayout.LayoutParams para4 = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.WRAP_CONTENT);
				cancelButton.setLayoutParams(para4);
				
				Button playButton = (Button) findViewById(R.id.playButton);
				RelativeLayout.LayoutParams para5 = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2, LayoutParams.WRAP_CONTENT);
				para5.addRule(RelativeLayout.RIGHT_OF, R.id.cancelButton);
				playButton.setLayoutParams(para5);
			}
			
			// Landscape always lays the pickers side by side, centered from their measured widths
			// as in the portrait tablet case.
			Rect r1 = new Rect();
			Rect r2 = new Rect();
			datePicker.getGlobalVisibleRect(r1);
			timePicker.getGlobalVisibleRect(r2);
			
			LayoutParams para4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			para4.leftMargin = ( width - r1.width() - r2.width() ) /2;
			datePicker.setLayoutParams(para4);
			
			LayoutParams para5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			para5.addRule(RelativeLayout.RIGHT_OF, R.id.datePicker);
			timePicker.setLayoutParams(para5);
			
			// The playback bar is 70 dp tall, e.g. 140 px at density 2.0.
			RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, (int)(70 * getResources().getDisplayMetrics().density));
			para3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			playbackLayout.setLayoutParams(para3);
			playbackLayout.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00));
			
			playbackTimeText.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Fades the view from opaque to transparent over time milliseconds, after which
	 * viewAnimationListener hides it. It runs only when showAnimation is set and clears the flag,
	 * so each arming gives one fade.
	 */
	public void startViewAnimation(int id, int time){
		ImageView tipPTZ = (ImageView) findViewById(id);
		if(showAnimation){
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
			alphaAnimation.setDuration(time);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setAnimationListener(new viewAnimationListener(id));
			
			tipPTZ.startAnimation(animationSet);
			showAnimation = false;
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Orientation follows the sensor, and each rotation reaches onConfigurationChanged.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   	
        // Live mode restarts from the saved slot because onPause ended the stream. Playback
        // resumes only if it was running, so a stream the user paused stays paused.
        if(liveMode){
			LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
	        startStreamingView(layoutInfo);
        }
        else{
        	if(playbackRun){
            	gStreamingView.resumeStreaming();
        	}
        }
        
        if(Config.useTimer == false){
        	// A daemon timer whose first run comes after one Config.reconnectInterval and which
        	// then repeats at that interval.
        	reconnectTimer = new Timer(true);
    		reconnectTimer.schedule(new timerTask(), 
        							Config.reconnectInterval,
        							Config.reconnectInterval);
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        
    	if(Config.useTimer == false){
    		reconnectTimer.cancel();
    	}
    	
    	// Live streams are torn down, while playback is only paused so it can resume in place.
    	if(liveMode){
    		endStreamingView(); 
    	}
    	else{
    		if(playbackRun){
            	gStreamingView.pauseStreaming();
        	}
    	}
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// A live stream was already ended in onPause; playback was only paused, so it is ended
		// here.
		if(!liveMode){
    		endStreamingView(); 
		}
		gStreamingView = null;
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is rebuilt on every prepare. Item ids equal positions, so enableMenu and
    	// disableMenu address items by index. Live mode has six items and playback has five, and
    	// position 4 is camera info in live mode but snapshot in playback.
    	this.menu = menu;
    	menu.clear();
    	if(liveMode){
	    	menu.add(0, 0, 0, "PTZ").setIcon(R.drawable.ic_menu_move);
	    	menu.add(0, 1, 1, "ePTZ").setIcon(R.drawable.ic_menu_move_e);
	    	menu.add(0, 2, 2, "setup").setIcon(R.drawable.ic_menu_setting);
	    	menu.add(0, 3, 3, "playback").setIcon(R.drawable.ic_menu_playback);
	    	menu.add(0, 4, 4, "camera info").setIcon(R.drawable.ic_menu_info);
	    	menu.add(0, 5, 5, "snapshot").setIcon(R.drawable.ic_menu_snapshot);
    	}
    	else{
	    	menu.add(0, 0, 0, "live").setIcon(R.drawable.ic_menu_liveview);
	    	menu.add(0, 1, 1, "ePTZ").setIcon(R.drawable.ic_menu_move_e);
	    	menu.add(0, 2, 2, "setup").setIcon(R.drawable.ic_menu_setting);
	    	menu.add(0, 3, 3, "playback").setIcon(R.drawable.ic_menu_playback);
	    	menu.add(0, 4, 4, "snapshot").setIcon(R.drawable.ic_menu_snapshot);
    	}
    	
    	// A running stream enables the menu. Otherwise a disconnectStatus of 415 passes true,
    	// which leaves PTZ available on PTZ cameras, and any other value passes false.
    	if(0 < gStreamingView.streamingStatus){
    		enableMenu();
    	}
    	else{
    		if(gStreamingView.disconnectStatus  == 415L){
    			disableMenu(true);
    		}
    		else{
    			disableMenu(false);
    		}
    	}
    	return super.onPrepareOptionsMenu(this.menu);
    }
    
    /**
     * Decodes the PTZ capability from the PTZ version bit field.
     */
    public boolean isPTZCamera(LayoutInfo layoutInfo){
    	boolean bExt_PTZ_Enable = false;
    	boolean bPTZCap = false;
    			
    	// Bit 7 selects which bits are read. When it is set, DeviceType 1 reads bit 15 and other
    	// types use ISPTZ; when it is clear, bit 2 or bit 3 is enough. Example: 0x0C has bit 7
    	// clear and bit 2 set, so it returns true.
    	bExt_PTZ_Enable = ((layoutInfo.PTZVersion & 0x80) >> 7) != 0;                               
    	if (bExt_PTZ_Enable)
    	{
    		if (layoutInfo.DeviceType == 1)
    		{
    			bPTZCap = ((layoutInfo.PTZVersion & 0x8000) >> 15) != 0;          
    		}
    		else
    		{
    			bPTZCap = layoutInfo.ISPTZ != 0;
    		}
    	}
    	else
    	{
    		boolean bPan_Support = ((layoutInfo.PTZVersion & 4) >> 2) != 0;
            bPTZCap = bPan_Support | ((layoutInfo.PTZVersion & 8) >> 3) != 0; 
    	}
    	
    	return bPTZCap;
    }
    
    /**
     * Used while the stream is not running. It addresses items by position, so the meaning of each
     * index depends on which menu layout was last built. ePTZ and snapshot are turned off, and
     * setup stays on only where it has something to show. A PTZ or ePTZ state is left for normal.
     */
    public void disableMenu(boolean enablePTZ){
		if(menu != null){
			LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);

			if (liveMode) {
				if (enablePTZ && isPTZCamera(layoutInfo)) {
					menu.getItem(0).setEnabled(true);
				} else {
					menu.getItem(0).setEnabled(false);
				}

				menu.getItem(1).setEnabled(false);
				// Setup is disabled only for a non-fisheye camera with at most one stream, since
				// it would then have neither a fisheye choice nor a stream choice.
				if (1 >= layoutInfo.Stream
						&& layoutInfo.ISFisheye != 1) {
					menu.getItem(2).setEnabled(false);
				} else {
					menu.getItem(2).setEnabled(true);
					loadCameraSettingToUI(layoutInfo, liveMode);
				}
				
				// The menu can still hold the five-item playback layout while liveMode is already
				// true, so index 5 is touched only in the six-item layout.
				if(menu.size() == 6){
					menu.getItem(5).setEnabled(false);
				}
			} else {
				menu.getItem(1).setEnabled(false);
				if (layoutInfo.ISFisheye == 1) {
					menu.getItem(2).setEnabled(true);
					loadCameraSettingToUI(layoutInfo, liveMode);
				} else {
					menu.getItem(2).setEnabled(false);
				}
				menu.getItem(4).setEnabled(false);
			}
			
			if(layoutInfo.DeviceType == 1){
				// With no stream running, playback is offered only for DeviceType 1.
				menu.getItem(3).setEnabled(true);
			}
			else{
				menu.getItem(3).setEnabled(false);
			}
			
			if(checkStatusText("PTZ>") || checkStatusText("ePTZ>")){
				changeToNormalStatus();
			}
		}
    }
    
    /**
     * Used once the stream is running. PTZ follows isPTZCamera and ePTZ is enabled except in two
     * fisheye combinations: view 0 with mount type other than 3, or view 2 with mount type 0.
     * Setup loads the current settings into its panel whenever it is enabled.
     */
    public void enableMenu(){
		if(menu != null){
			LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
			
			if(liveMode){
				if(isPTZCamera(layoutInfo)){
					menu.getItem(0).setEnabled(true);
				}
				else{
					menu.getItem(0).setEnabled(false);
				}
				menu.getItem(1).setEnabled(true);
				if(layoutInfo.ISFisheye == 1){
					if((layoutInfo.FisheyeView == 0 && gStreamingView.getMountType() != 3) ||
						(layoutInfo.FisheyeView == 2 && gStreamingView.getMountType() == 0)){
						menu.getItem(1).setEnabled(false);
					}
				}


				if((1 >= layoutInfo.Stream && layoutInfo.ISFisheye != 1)){
					menu.getItem(2).setEnabled(false);
				}
				else{
					menu.getItem(2).setEnabled(true);
					loadCameraSettingToUI(layoutInfo, liveMode);
				}
				
				if(menu.size() == 6){
					menu.getItem(5).setEnabled(true);
				}
			}
			else{
				if(layoutInfo.ISFisheye == 1){
					if((layoutInfo.FisheyeView == 0 && gStreamingView.getMountType() != 3) ||
						(layoutInfo.FisheyeView == 2 && gStreamingView.getMountType() == 0)){
						menu.getItem(1).setEnabled(false);
					}
					else{
						menu.getItem(1).setEnabled(true);
					}
				}
				else{
					menu.getItem(1).setEnabled(true);
				}

				
				if(layoutInfo.ISFisheye == 1){
					menu.getItem(2).setEnabled(true);
					loadCameraSettingToUI(layoutInfo, liveMode);
				}
				else{
					menu.getItem(2).setEnabled(false);
				}
				menu.getItem(4).setEnabled(true);
			}
			
			// A camera's own storage is played back too; one without storage gets a warning.
			menu.getItem(3).setEnabled(true);
		}
    }
    
    /**
     * time is in seconds. It is shown only when later than playbackStartTime, in GMT for
     * DeviceType 0 and in the device's default zone otherwise.
     */
    public void setPlaybackTime(long time){
    	if(playbackStartTime < time){
    		 
    		LayoutInfo layoutInfo =  LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
	    	SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	Date date = new Date(time * 1000);
	    	if (layoutInfo.DeviceType == 0)
			{
	    		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
	    	
	    	TextView playbackTimeText = (TextView) findViewById(R.id.playbackTimeText);
	    	playbackTimeText.setTextSize(textSize);
	    	playbackTimeText.setText(fmt.format(date));
    	}
    }
    
    /**
     * Reacts to a new mount type from the view. It leaves PTZ or ePTZ, resets ePTZ, turns fisheye
     * on unless the mount type is 3, and reapplies the ePTZ rule from enableMenu. It does nothing
     * before the menu exists.
     */
    public void mountTypeChanged(){
    	if(menu != null){
    		if(checkStatusText("PTZ>") || checkStatusText("ePTZ>")){
    			changeToNormalStatus();
			}
    		
    		gStreamingView.resetEPTZ();
    		 
    		LayoutInfo layoutInfo =  LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
    		if(layoutInfo.ISFisheye == 1){
    			if(gStreamingView.getMountType() != 3){
        			gStreamingView.setUseFisheye(true);
        		}
    			
    			if((layoutInfo.FisheyeView == 0 && gStreamingView.getMountType() != 3) ||
    				(layoutInfo.FisheyeView == 2 && gStreamingView.getMountType() == 0)){
    				menu.getItem(1).setEnabled(false);
    			}
    			else{
    				menu.getItem(1).setEnabled(true);
    			}
    		}
    		else{
    			menu.getItem(1).setEnabled(true);
    		}
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Ids equal positions, so ids 0 and 4 mean different actions in live mode and in playback.
    	switch (item.getItemId()) {
	    	case 0: {
	    		if(liveMode){
	    			// Selecting PTZ again toggles back to normal. Entering it installs ptzListener
	    			// and arms the hint fade for the first touch.
	    			if(checkStatusText("PTZ>") == false){
		        		changeToNormalStatus();
		        		
		    			setStatusText("PTZ>");
		    			gStreamingView.setOnTouchListener(ptzListener);
		    			
		    			ImageView tipPTZ = (ImageView) findViewById(R.id.tip_ptz);
		    			tipPTZ.setVisibility(View.VISIBLE);
		    			
		    			showAnimation = true; 
		    		}
		    		else{
		    			changeToNormalStatus();
		    		}
	    		}
	    		else{
	    			// liveMode is still false here, so changeToNormalStatus shows "Playback>". The
	    			// status is then set to "Normal>" explicitly.
	    			changeToNormalStatus();
					LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
					restartStreamingView(layoutInfo);
					
					RelativeLayout playbackLayout = (RelativeLayout) findViewById(R.id.playbackLayout);
					playbackLayout.setVisibility(View.INVISIBLE);
					
					ImageView playBackAction = (ImageView) findViewById(R.id.playBackAction);
					playBackAction.setVisibility(View.INVISIBLE);
					
					setStatusText("Normal>");
					liveMode = true;
	    		}
	    		break;
	        }
	    	case 1:{
	    		if(checkStatusText("ePTZ>") == false){
	        		changeToNormalStatus();
	        		
	    			setStatusText("ePTZ>");
	    			// ePTZ gestures go to the view's own ePTZListener rather than to a listener in
	    			// this class.
	    			gStreamingView.setOnTouchListener(gStreamingView.ePTZListener);
	    			
	    			ImageView tipPTZ = (ImageView) findViewById(R.id.tip_ptz);
	    			tipPTZ.setVisibility(View.VISIBLE);
	    			
	    			showAnimation = true; 
	    		}
	    		else{
	    			changeToNormalStatus();
	    		}
	    		break;
	    	}
	    	case 2:{
	        	if(checkStatusText("Setup>") == false){
	        		changeToNormalStatus();
	    			setStatusText("Setup>");
	    			// Setup removes the touch listener so gestures on the video do nothing while
	    			// the panel is open.
	    			gStreamingView.setOnTouchListener(null);
	    			RelativeLayout fisheyeSetup = (RelativeLayout) findViewById(R.id.fisheyeSetupLayout);
	    			fisheyeSetup.setVisibility(View.VISIBLE);
	    			
	    			LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
	    			// The fisheye-view section is hidden for non-fisheye cameras and for fisheye
	    			// cameras with mount type 3.
	    			if(	(gStreamingView.getMountType() == 3 &&
	    				layoutInfo.ISFisheye == 1) ||
	    				layoutInfo.ISFisheye == 0){
	    				fisheyeSetup.findViewById(R.id.fisheyeViewLayout).setVisibility(View.GONE);
	    			}
	    			else{
	    				fisheyeSetup.findViewById(R.id.fisheyeViewLayout).setVisibility(View.VISIBLE);
	    			}
	    		}
	    		else{
	    			changeToNormalStatus();
	    		}
	    		break;
	    	}
	    	case 3:{
	        	RelativeLayout packLayout = (RelativeLayout) findViewById(R.id.packLayout);
	        	LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
	        	// DeviceType 0 cameras whose SupportPlayBack is "0" get a warning instead of the
	        	// picker. Returning true here skips the superclass call.
	        	if(layoutInfo.DeviceType == 0 &&
	        	   layoutInfo.SupportPlayBack.equals("0")){
	        		
	                AlertDialog.Builder builder = new AlertDialog.Builder(SingleViewActivity.this);
	                builder.setTitle("Warning");
	                builder.setMessage("Playback only available for the cameras with local storage or managed by TELVELIA VMS/NVR server.");
	                builder.setPositiveButton("Ok", null);
	                builder.show();
	                
	        		return true;
	        	}
	    				
				// Toggles the picker panel; while it is open, gestures on the video are ignored.
				if (packLayout.getVisibility() == View.VISIBLE) {
					changeToNormalStatus();
				} else {
					changeToNormalStatus();
	    			setStatusText("Playback>");
					gStreamingView.setOnTouchListener(null);
					packLayout.setVisibility(View.VISIBLE);
					
					int width = getWindowManager().getDefaultDisplay().getWidth();
					if(orientation == Configuration.ORIENTATION_PORTRAIT && isTablet ||
					   orientation == Configuration.ORIENTATION_LANDSCAPE){

						TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
						DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
						
						Rect r1 = new Rect();
						Rect r2 = new Rect();
						datePicker.getGlobalVisibleRect(r1);
						timePicker.getGlobalVisibleRect(r2);
						
						LayoutParams para2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// The margin is half of what remains after 1.92 times the date picker's
						// width, e.g. width 1200 and picker 400 give (1200 - 768) / 2 = 216.
						para2.leftMargin = (int)((width - r1.width() * 1.92) / 2);
						
						datePicker.setLayoutParams(para2);
						
						LayoutParams para3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						para3.addRule(RelativeLayout.RIGHT_OF, R.id.datePicker);
						timePicker.setLayoutParams(para3);
					}
				}
				break;
	        }
	    	case 4:{
	        	if(liveMode){
		        	if(checkStatusText("Camera info>") == false){
		        		changeToNormalStatus();
		    			
		    			setStatusText("Camera info>");
		    			
		    			displayDeviceInfo();
		    			
		    			LinearLayout deviceInfoLayout = (LinearLayout) findViewById(R.id.infoLayout);
		    			deviceInfoLayout.setVisibility(View.VISIBLE);
		    			
						RelativeLayout lableLayout = (RelativeLayout) findViewById(R.id.lableLayout);
						lableLayout.setVisibility(View.VISIBLE);
		    		}
		    		else{
		    			changeToNormalStatus();
		    		}
	        	}
	        	else{
	        		// In playback, position 4 is snapshot rather than camera info.
	        		gStreamingView.snapshot();
	        	}
	    		break;
	    	}
	    	case 5:{
	    		gStreamingView.snapshot();
	    		break;
	    	}
    	}
    	
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The fisheye section is shown only for a fisheye camera that is not over the playback buffer
     * and whose mount type is not 3. Checking a radio button fires the group's change listener,
     * which reapplies and saves the same view. The stream section appears only in live mode, and
     * UserSetStream values outside 1 to 3 select option 4.
     */
    private void loadCameraSettingToUI(LayoutInfo layoutInfo, boolean live){
    		
    	LinearLayout fisheyeViewLayout  = (LinearLayout) findViewById(R.id.fisheyeViewLayout);    	
    	if(	layoutInfo.ISFisheye == 1 		&& 
    		gStreamingView.isOverPBBuffer() 					== false &&
    		gStreamingView.getMountType() != 3){
    		fisheyeViewLayout.setVisibility(View.VISIBLE);
    		
    		RadioGroup fisheyeView = (RadioGroup) findViewById(R.id.radioGroup2);
    		if(layoutInfo.FisheyeView == 0){
    			fisheyeView.check(R.id.viewOption1);
    		}
    		else if(layoutInfo.FisheyeView == 1){
    			fisheyeView.check(R.id.viewOption2);
    		}
    		else{
    			fisheyeView.check(R.id.viewOption3);
    		}
		}
    	else{
    		fisheyeViewLayout.setVisibility(View.GONE);
    	}

    	LinearLayout streamLayout  = (LinearLayout) findViewById(R.id.streamLayout);
    	RadioGroup streamIndexView = (RadioGroup) findViewById(R.id.radioGroup4);
    	if(live == true){
    		
    		streamLayout.setVisibility(View.VISIBLE);

    		modifyStreamIndexRadioGroupUISize(layoutInfo.Stream);
            if(layoutInfo.UserSetStream == 1){
            	streamIndexView.check(R.id.streamOption1);
            }
            else if(layoutInfo.UserSetStream == 2){
            	streamIndexView.check(R.id.streamOption2);
            }
            else if(layoutInfo.UserSetStream == 3){
            	streamIndexView.check(R.id.streamOption3);
            }
            else{
            	streamIndexView.check(R.id.streamOption4);
            }
    	}
    	else{
    		streamLayout.setVisibility(View.GONE);	
    	}
    }
    
    /**
     * The old stream is ended before init runs again on the same view.
     */
    private void restartStreamingView(LayoutInfo layoutInfo){
    	endStreamingView();
    	startStreamingView(layoutInfo);
    }
    
    /**
     * Pauses, ends and releases the view, in that order; a null view is skipped.
     */
    private void endStreamingView(){
    	if(gStreamingView != null){
    		gStreamingView.onPause();
    		gStreamingView.endStreaming();
    		gStreamingView.release();
    	}
    }
    
    /**
     * Starts live streaming from a VAST server or directly from a camera.
     * @param layoutInfo
     */
    private void startStreamingView(LayoutInfo layoutInfo){
		TextView lableView = (TextView) findViewById(R.id.deviceLableText);
		lableView.setText(layoutInfo.UserDefineName);
		
    	// Nothing starts once Config.isTimeOut is set. Otherwise the menu is disabled until the
    	// stream reports running, and the view is re-initialized for live type 0 with fisheye
    	// settings from the slot.
    	if(Config.isTimeOut == false){
			disableMenu(false);
    		
    		gStreamingView.init();
    		gStreamingView.setStreamType(0);
    		
    		if(layoutInfo.ISFisheye == 1){
    			gStreamingView.setUseFisheye(true);
    			gStreamingView.setDewarpType(layoutInfo.FisheyeView);
    		}
    		else{
    			gStreamingView.setUseFisheye(false);
    		}
    		
    		if(layoutInfo.DeviceType == 1){
    			
    			// The server path names the camera and the one-based stream index.
    			String url = "/Media/Live/Normal?camera=" + layoutInfo.VASTLiveName + "&streamindex=" + layoutInfo.UserSetStream;
    			gStreamingView.startVASTStreaming(layoutInfo.VASTIP, layoutInfo.VASTUserName, layoutInfo.VASTPassword, layoutInfo.VASTPort, url, true);
    		}
    		else{
    			// Clamps a stored stream above the camera's count: a count of 2 gives 2, and a
    			// count of 3 or more gives count - 1, e.g. 4 gives 3. The clamped value is saved.
    			if(layoutInfo.Stream < layoutInfo.UserSetStream){
    				int stream = layoutInfo.Stream;
    				if(3 <= stream){
    					--stream;
    				}
    				layoutInfo.UserSetStream = stream;
    				LayoutInfoEditer.setLayoutInfo(SingleViewActivity.this, layoutIndex, layoutInfo);
    			}
			
    			// The camera call takes a zero-based stream (UserSetStream - 1) and a one-based
    			// channel (UserSetChannel + 1).
    			gStreamingView.startCameraStreaming(layoutInfo.CameraIP, layoutInfo.CameraUserName, 
    								 layoutInfo.CameraPassword, layoutInfo.CameraPort,  
    								 layoutInfo.UserSetStream - 1, layoutInfo.UserSetChannel + 1, true);
    		}
    		
    		gStreamingView.onResume();
    	}
    }
    
    /**
     * Works on its parameter, which callers pass as the static view. Server playback uses stream
     * type 1 and camera playback uses type 2 with RtspPort, the port the onCreate query fills in.
     * Other DeviceType values start no stream, but the view is still resumed.
     */
    private void playbackStreamingView(StreamingView2 gStreamingView, LayoutInfo layoutInfo, String playTime){
    	if(Config.isTimeOut == false){
			disableMenu(false);
    		
    		gStreamingView.init();
    		
    		if(layoutInfo.ISFisheye == 1){
    			gStreamingView.setUseFisheye(true);
    			gStreamingView.setDewarpType(layoutInfo.FisheyeView);
    		}
    		else{
    			gStreamingView.setUseFisheye(false);
    		}
    		
    		if(layoutInfo.DeviceType == 1){
    			String playbackUrl = "/Media/Database/Normal?LOCATION=" + layoutInfo.VASTPlaybackName + playTime;
    			gStreamingView.setStreamType(1);
    			gStreamingView.startVASTStreaming(layoutInfo.VASTIP, layoutInfo.VASTUserName, layoutInfo.VASTPassword, layoutInfo.VASTPort, playbackUrl, true);
    		}
    		else if(layoutInfo.DeviceType == 0){
    		
    			String playbackUrl = "/mod.sdp?" + playTime;
    			gStreamingView.setStreamType(2);
    			gStreamingView.startVASTStreaming(layoutInfo.CameraIP, layoutInfo.CameraUserName, layoutInfo.CameraPassword, layoutInfo.RtspPort, playbackUrl, true);
    		}
    		
    		gStreamingView.onResume();
    	}
    }
    
    /**
     * Static, so it can be called with no instance at hand. When a view exists it ends the stream,
     * shows the expiry dialog with theObject as context and returns true; with no view it returns
     * false.
     */
    public static boolean onTimeOn(){
    	boolean isTimeOut = false;
    	
    	if(gStreamingView != null){
    		gStreamingView.endStreaming();
			
    		Dialog.infoDialog("Trial use has expired.\nThis is a 360 sec demo version. Please purchase the standard version at Google Play.", theObject);
			isTimeOut = true;
    	}
		
		return isTimeOut;
    }
    
    /**
     * Restarts only a live stream whose status is -1; playback and running streams are left alone.
     */
    public void ReconnectMessage(Message msg) {
    	if( liveMode
    		&& gStreamingView.streamingStatus == -1 ) {
           endStreamingView();
           LayoutInfo layoutInfo = LayoutInfoEditer.getLayoutInfo(SingleViewActivity.this, layoutIndex);
           startStreamingView(layoutInfo);
        }
    }
    
    /**
     * Created with the activity on its main thread, so messages posted from the Timer thread or by
     * PTZSender are handled on that thread.
     */
    private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
				case STATUS_RECONNECT:{
					ReconnectMessage(msg);
					break;
				}
				case STATUS_PTZ_ERROR:{
					Dialog.infoDialog("You are not authorized to access the PTZ operation.", theObject);
					break;
				}
			}
			
	        super.handleMessage(msg);
		}
	};
}
