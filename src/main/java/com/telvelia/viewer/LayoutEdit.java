/*
 * Edits a paged grid of camera cells, four per page, and saves which camera each cell shows.
 * onResume builds the source list (all single cameras plus one row per stored server) and rebuilds
 * every page from the saved layout info. Tapping a source starts a query through QueryDeviceInfo,
 * whose result reaches activityHandleMessage through the handler and fills a horizontal snapshot
 * list. Items are dragged upward out of that list onto a cell, or placed in bulk by the add
 * button, and each placement is saved through LayoutInfoEditer under index page*4+column*2+row.
 * Orientation changes only recompute sizes and margins of the existing views.
 */
package com.telvelia.viewer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import greendroid.widget.PageIndicator;
import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

public class LayoutEdit extends Activity {

	/**
	 * Keeps the page indicator and the title field in step with the pager.
	 */
	private PagedView.OnPagedViewChangeListener mOnPagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {
		@Override
		public void onStopTracking(PagedView pagedView) {
		}

		@Override
		public void onStartTracking(PagedView pagedView) {
		}

		@Override
		public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
			// The active dot is moved before the title text is replaced, because the text watcher
			// saves under the active dot; in the other order the new page's title would be written
			// to the previous page.
			pageIndicatorOther.setActiveDot(newPage);
			EditText lableView=(EditText) findViewById(R.id.lableView);
			lableView.setText(LayoutInfoEditer.getLayoutTitle(LayoutEdit.this, newPage));
		}

	};
	/**
	 * Moves the floating snapshot while a drag is in progress and drops it onto the cell under the
	 * finger when the finger lifts. The views in its fields are looked up when the listener is
	 * built, which happens only during a drag, after the content view is set.
	 */
	private class moveImageTouchListener implements View.OnTouchListener {
		private RelativeLayout rootLayout=(RelativeLayout) findViewById(R.id.relativeLayout);
		private MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
		private deviceListTouchListener deviceListTouch=null;
		private LinearLayout imageListLayout=(LinearLayout) findViewById(R.id.imageListLayout);
		/**
		 * Half the snapshot's width and height, subtracted from the raw touch point so the
		 * floating image stays centred under the finger.
		 */
		private int paddingX=0;
		private int paddingY=0;
		moveImageTouchListener(deviceListTouchListener deviceListTouch,int paddingX,int paddingY) {
			this.deviceListTouch=deviceListTouch;
			this.paddingX=paddingX;
			this.paddingY=paddingY;
		}
		/**
		 * Finds the first cell of the visible page that holds the drop point, shows the dragged
		 * device's snapshot there and saves the device for that cell. A drop outside every cell
		 * changes nothing.
		 */
		private void addDeviceToLayout (View v,MotionEvent me) {
			//scan the layout position
			Rect r=new Rect();  
			for(int i=0;i<pageLayout[pageIndicatorOther.getActiveDot()].getChildCount();i++) {
				LinearLayout verticallayout=(LinearLayout) pageLayout[pageIndicatorOther.getActiveDot()].getChildAt(i);
				for(int j=0;j<verticallayout.getChildCount();j++) {
					LayoutImageView image=(LayoutImageView) verticallayout.getChildAt(j);
					image.getGlobalVisibleRect(r);
					// Raw event coordinates are screen coordinates, so they are compared with each
					// cell's global visible rect. The first cell that holds the point takes the device.
					if (r.left<=me.getRawX() && me.getRawX()<=r.right && r.top<=me.getRawY() && me.getRawY()<=r.bottom) {				
						//save the layout Info
						LayoutImageView mImageView=(LayoutImageView) imageListLayout.getChildAt((Integer) v.getTag());
						// The bitmap comes from the list item at the tag's index, and the tag was
						// set to the list position when the drag began.
						Bitmap snapshot=mImageView.getBitmap();
						image.setImageBitmap(snapshot);
						// Page 1, column 1, row 0 gives 1*4+1*2+0 = 6; the same formula is used by
						// the bulk add, the page sizing and the cell creation, so all of them must
						// agree on it.
						int layoutIndex=pageIndicatorOther.getActiveDot()*4+i*2+j;
						saveLayoutInfo(layoutIndex,(Integer) v.getTag());
						return;
					}
				}
			}					
		}
		public boolean onTouch(View v,MotionEvent me) {
			if (me.getAction()==MotionEvent.ACTION_UP) {
				// The floating view is removed before the drop is resolved; the cells' rects do
				// not depend on it.
				rootLayout.removeView(v);

				deviceListLayout.stopDragging();

				addDeviceToLayout(v,me);
				// Clearing the floating image and the list's listener ends this drag, so the next
				// upward swipe starts a fresh one.
				deviceListTouch.image=null;
				deviceListLayout.setOnTouchListener(null);
			}
			else if (me.getAction()==MotionEvent.ACTION_MOVE) {
				// The drag is drawn by top-left padding on a wrap-content view that sits in the
				// root layout, so padding equal to the raw point minus half the bitmap places the
				// image's centre at the finger.
				v.setPadding((int)me.getRawX()-paddingX,(int)me.getRawY()-paddingY, 0, 0);
				v.invalidate();
			}		
			return true;
		}
	}
	/**
	 * Installed on the device list once an upward swipe starts a drag. The first event it sees
	 * creates the floating snapshot; that event and every later one are forwarded to the snapshot,
	 * whose moveImageTouchListener does the moving and dropping.
	 */
	private class deviceListTouchListener implements View.OnTouchListener {
		public ImageView image=null;
		private LinearLayout imageListLayout=(LinearLayout) findViewById(R.id.imageListLayout);
		RelativeLayout rootlayout=(RelativeLayout) findViewById(R.id.relativeLayout);
		/**
		 * Maps a raw touch x to a list position from a fixed item pitch: 320 + 15 margin on
		 * tablets and 160 + 15 on phones, matching the resized failure image and the right margin
		 * each list item gets. Example on a phone: scrollX 300 and rawX 100 give 400/175 = 2, the
		 * third item. This holds while the list's left edge is at screen x 0.
		 */
		private int getTouchDeviceItem(MotionEvent me,Rect r) {
			MyHorizontalScrollView scrollView=(MyHorizontalScrollView) findViewById(R.id.imageScrollView);
			int index;
			if (TelveliaUtil.isTabletDevice(LayoutEdit.this)==true) {
				index=(int) ((scrollView.getScrollX()+me.getRawX())/335);
			}
			else {
				index=(int) ((scrollView.getScrollX()+me.getRawX())/175);
			}
			return index;
		}
		@Override
		public boolean onTouch(View v,MotionEvent me) {
			// While a floating snapshot exists, every event goes to it, so moving and lifting are
			// handled by its own listener.
			if (image!=null) {
				image.dispatchTouchEvent(me);	
				return true;
			}
			// An empty list has nothing to drag, so the event is consumed and no snapshot is
			// created.
			if (imageListLayout.getChildCount()<1)
				return true;

			Rect r=new Rect();



			int index=getTouchDeviceItem(me,r);
			if (index==-1)
				return true;

			LayoutImageView mImageView=(LayoutImageView) imageListLayout.getChildAt(index);
			Bitmap snapshot=mImageView.getBitmap();
			// The floating copy is tagged with the list position; because the list is filled in
			// order from index 0, that position is also the device index used when saving.
			image=new ImageView(LayoutEdit.this);
			image.setImageBitmap(snapshot);
			image.setTag(index);
			image.setPadding((int)(r.left*getResources().getDisplayMetrics().density),(int)(r.top*getResources().getDisplayMetrics().density), 0, 0);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT); 

			// The drag offset is half the snapshot's size, so the image is centred on the finger
			// from the first move.
			image.setOnTouchListener(new moveImageTouchListener(this,snapshot.getWidth()/2,snapshot.getHeight()/2));
			rootlayout.addView(image,params);

			// The same down/move event is passed on at once so the new snapshot starts tracking
			// without waiting for the next event.
			image.dispatchTouchEvent(me);
			return true;
		}

	};



	/**
	 * Attached to each item of the snapshot list. It records where a touch starts and, once the
	 * finger has moved more than 25 raw pixels upward, switches the device list into drag mode.
	 */
	private class imageItemTouchListener implements View.OnTouchListener  {


		private float startY=0;

		public boolean onTouch(View v,MotionEvent me) {

			if (me.getAction()==MotionEvent.ACTION_DOWN) {
				startY=me.getRawY();
			}
			else if (me.getAction()==MotionEvent.ACTION_MOVE) {
				if (25f<(startY-me.getRawY())) {
					MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
					deviceListLayout.startDragging();
					deviceListLayout.setOnTouchListener(new  deviceListTouchListener());
					// Returning false on the move that starts the drag leaves the event
					// unconsumed, so the rest of the gesture reaches the device list and its new
					// listener.
					return false;
				}
			}		
			return true;
		}
	}

	/**
	 * The add button: fills every empty cell, page by page, column by column and row by row, with
	 * the listed devices in list order, saving each placement, and scrolls to the page where the
	 * devices ran out.
	 */
	private class addAllTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v,MotionEvent me) {

			if (me.getAction()==MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.btn_bottom_down);
			}
			else if (me.getAction()==MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.btn_bottom);
				int listCount=0;
				PagedView pagedView=(PagedView) findViewById(R.id.paged_view);
				// With no listed devices there is nothing to place.
				if (QueryDeviceInfo.getInstance().serverNodeList.getIP().size()==0)
					return false;

				int page;
				for(page=0;page<Config.pageCount;page++) {
					for(int i=0;i<LayoutEdit.this.pageLayout[page].getChildCount();i++) {

						LinearLayout verticallayout=(LinearLayout) LayoutEdit.this.pageLayout[page].getChildAt(i);
						for(int j=0;j<verticallayout.getChildCount();j++) {
							int layoutIndex=page*4+i*2+j;
							LayoutInfo layoutInfo=LayoutInfoEditer.getLayoutInfo(LayoutEdit.this,layoutIndex);
							// Cells that already have saved info are skipped, so only empty cells
							// are filled.
							if (layoutInfo!=null)
								continue;

							LayoutImageView image=(LayoutImageView) verticallayout.getChildAt(j);

							LinearLayout imageListLayout=(LinearLayout) findViewById(R.id.imageListLayout);


							LayoutImageView listImage=(LayoutImageView) imageListLayout.getChildAt(listCount);
							// Stops once the list has fewer items than the query reported.
							if (listImage==null)
								return false;
							Bitmap snapshot=listImage.getBitmap();
							image.setImageBitmap(snapshot);

							saveLayoutInfo(layoutIndex,listCount);
							listCount++;
							// All devices are placed; the pager jumps to the page that got the
							// last one.
							if (listCount==QueryDeviceInfo.getInstance().serverNodeList.getIP().size()) {
								pagedView.smoothScrollToPage(page);
								return false;
							}
						}
					}
				}
				// Reaching here means every cell was checked before the devices ran out. The loop
				// leaves page equal to Config.pageCount, so the pager shows the last page.
				pagedView.smoothScrollToPage(page-1);
				Dialog.infoDialog("Layout is full.",LayoutEdit.this);
			}
			else
				v.setBackgroundResource(R.drawable.btn_bottom);
			return false;
		}

	}

	/**
	 * Hands the pager the page views that onResume builds and keeps in pageLayout; convertView is
	 * not reused.
	 */
	private class PhotoSwipeAdapter extends PagedAdapter {

		public int getCount() {
			return Config.pageCount;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return pageLayout[position];
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_edit);
		// Two readers: one loads snapshots for the grid cells, the other for the device list, so
		// each can be stopped or replaced on its own.
		layoutSnapshotReader=new  LayoutSnapshotReader();
		listSnapshotReader=new  LayoutSnapshotReader();

		if (TelveliaUtil.isTabletDevice(this)==true) {
			// textSize must be set before the buttons and title below read it.
			textSize=24;
			connectFailImage=((BitmapDrawable)getResources().getDrawable(R.drawable.cell_failed_320)).getBitmap();
		}
		else {
			connectFailImage=((BitmapDrawable)getResources().getDrawable(R.drawable.cell_failed_160)).getBitmap();		
		}
		// The resized failure image also fixes the size of every item in the device list, and with
		// it the pitch used by getTouchDeviceItem.
		connectFailImage=bitmapResize(connectFailImage);

		PagedView pagedView=(PagedView) findViewById(R.id.paged_view);
		pagedView.setOnPageChangeListener(mOnPagedViewChangedListener);
		pagedView.setAdapter(new PhotoSwipeAdapter());		

		pageIndicatorOther=(PageIndicator) findViewById(R.id.page_indicator_other);
		pageIndicatorOther.setDotCount(Config.pageCount);
		pageIndicatorOther.setDotSpacing(15);


		ScrollView addDeviceLayout=(ScrollView) findViewById(R.id.addDeviceScrollView); 
		addDeviceLayout.setVisibility(View.INVISIBLE);

		EditText lableView=(EditText) findViewById(R.id.lableView);
		lableView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// Title text is 16 points larger than the button text size.
		lableView.setTextSize(textSize+16);
		lableView.addTextChangedListener(watcher);
		lableView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

		Button newButton=(Button) findViewById(R.id.newButton);
		newButton.setVisibility(View.INVISIBLE);
		newButton.setTextSize(textSize);
		// The new button opens AddDeviceActivity when released; any other action restores the
		// normal background.
		newButton.setOnTouchListener(new OnTouchListener() {		
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.btn_bottom_down);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					Intent intent=new Intent();
					intent.setClass(LayoutEdit.this, AddDeviceActivity.class);
					startActivity(intent);
					v.setBackgroundResource(R.drawable.btn_bottom);
				}
				else 
					v.setBackgroundResource(R.drawable.btn_bottom);
				return false;
			}
		});



		Button addButton=(Button) findViewById(R.id.addButton);
		addButton.setTextSize(textSize);
		addButton.setVisibility(View.INVISIBLE);
		addButton.setOnTouchListener(new addAllTouchListener());



		// Query results arrive here: MSG_SERVER_CONNECT_ERROR shows an error dialog with arg1,
		// MSG_SERVER_QUERY_DONE fills the device list.
		handler = new Handler(){
			public void handleMessage(Message msg)
			{
				activityHandleMessage(msg);			
				super.handleMessage(msg);
			}
		};

		MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
		deviceListLayout.setVisibility(View.INVISIBLE);

		ProgressBar progressBar=(ProgressBar) findViewById(R.id.circleProgressBar);
		progressBar.setVisibility(View.GONE);
		lableView.setText(LayoutInfoEditer.getLayoutTitle(this, 0));


		ImageView image=(ImageView) findViewById(R.id.cellAllView);
		image.setScaleType(ScaleType.FIT_XY);



		// Applies the orientation-dependent sizes once at start; onConfigurationChanged calls the
		// same four methods.
		modifyTitleLayout();
		modifyPageLayout();
		modifyAddDeviceLayout();
		modifyDeviceListLayout();

		// The caller must supply a "PageIndex" extra; onKeyDown sends the page back under the same
		// key.
		int pageIndex=getIntent().getExtras().getInt("PageIndex");
		pagedView.smoothScrollToPage(pageIndex);

	}
	/**
	 * Stops the running query and both snapshot readers before the activity goes away.
	 */
	public void onDestroy() {
		if (QueryDeviceInfo.getInstance()!=null)
			QueryDeviceInfo.getInstance().stop();
		layoutSnapshotReader.stopReader();
		listSnapshotReader.stopReader();	
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();    
		LinearLayout deviceLayout=(LinearLayout) findViewById(R.id.deviceLayout);
		// The source list is rebuilt on each resume so that server and camera counts reflect
		// changes made in other screens.
		deviceLayout.removeAllViews();

		// Stored list 0 holds single cameras; its size is shown in the first row's label.
		ServerInfoList serverInfo=ServetInfoEdit.getServerInfo(this, 0);
		RelativeLayout layout;

		if (serverInfo==null)
			layout=createDeviceItem("All single cameras (0)",R.drawable.indicator_video);
		else 
			layout=createDeviceItem("All single cameras ("+serverInfo.getServerInfoList().size()+")",R.drawable.indicator_video);

		layout.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction()==MotionEvent.ACTION_DOWN)
					v.setBackgroundColor(Color.argb(26, 186, 186, 186));
				else if (event.getAction()==MotionEvent.ACTION_UP ) {
					v.setBackgroundColor(Color.TRANSPARENT);
					ScrollView addDeviceLayout=(ScrollView) findViewById(R.id.addDeviceScrollView); 
					addDeviceLayout.setVisibility(View.INVISIBLE);
					Button newButton=(Button) findViewById(R.id.newButton);		
					newButton.setVisibility(View.INVISIBLE);
					ServerInfoList serverInfo=ServetInfoEdit.getServerInfo(LayoutEdit.this, 0);
					// A query is started only when there is at least one single camera; the
					// add-device menu item stays disabled until the query ends.
					if (serverInfo!=null && serverInfo.getServerInfoList().size()!=0) {
						MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
						deviceListLayout.setVisibility(View.VISIBLE);

						LinearLayout imageListLayout=(LinearLayout) findViewById(R.id.imageListLayout);
						imageListLayout.removeAllViews();
						ProgressBar progressBar=(ProgressBar) findViewById(R.id.circleProgressBar);
						progressBar.setVisibility(View.VISIBLE);
						menu.getItem(0).setEnabled(false);
						QueryDeviceInfo.queryAllCameras(handler,LayoutEdit.this);	
					}
					else {
						Dialog.infoDialog("No camera has been selected from the camera group.",LayoutEdit.this);
					}

				}
				else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}

				return true;
			}
		});
		deviceLayout.addView(layout);
		// Stored list 1 holds servers; each gets a row tagged with its position in that list.
		serverInfo=ServetInfoEdit.getServerInfo(this, 1);	
		// Without list 1 the method returns here, before the page rebuild below.
		if (serverInfo==null)
			return; 

		for(int i=0;i<serverInfo.getServerInfoList().size();i++) {
			ServerInfo info=(ServerInfo) serverInfo.getServerInfoList().get(i);
			layout=createDeviceItem(info.ServerName,R.drawable.indicator_server);
			layout.setTag(Integer.valueOf(i));
			layout.setOnTouchListener(new OnTouchListener() {			
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction()==MotionEvent.ACTION_DOWN)
						v.setBackgroundColor(Color.argb(26, 186, 186, 186));
					else if ( event.getAction()==MotionEvent.ACTION_UP) {
						v.setBackgroundColor(Color.TRANSPARENT);

						ScrollView addDeviceLayout=(ScrollView) findViewById(R.id.addDeviceScrollView); 
						addDeviceLayout.setVisibility(View.INVISIBLE);
						Button newButton=(Button) findViewById(R.id.newButton);		
						newButton.setVisibility(View.INVISIBLE);

						MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
						deviceListLayout.setVisibility(View.VISIBLE);
						LinearLayout imageListLayout=(LinearLayout) findViewById(R.id.imageListLayout);
						imageListLayout.removeAllViews();
						ProgressBar progressBar=(ProgressBar) findViewById(R.id.circleProgressBar);
						progressBar.setVisibility(View.VISIBLE);		
						menu.getItem(0).setEnabled(false);
						ServerInfoList serverInfo=ServetInfoEdit.getServerInfo(LayoutEdit.this, 1);
						// The tag gives the server's position, and the list is read again at tap
						// time to get its address and login.
						ServerInfo info=(ServerInfo) serverInfo.getServerInfoList().get(((Integer)v.getTag()).intValue());
						QueryDeviceInfo.queryVASTServer(info.ServerName, info.IP, info.Port, info.UserName, info.Password, handler,LayoutEdit.this);
					}
					else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
						v.setBackgroundColor(Color.TRANSPARENT);
					}
					return true;
				}
			});
			deviceLayout.addView(layout);

			// Re-applies the orientation colour to the rows added so far.
			modifyAddDeviceTextColor();
		}
		// Each page view is inflated once and later only emptied, then refilled with new cells
		// that queue snapshot loads for saved devices.
		for(int i=0;i<Config.pageCount;i++) {

			if (pageLayout[i]==null) 
				pageLayout[i]=(LinearLayout) getLayoutInflater().inflate(R.layout.paged_view_item, (ViewGroup) findViewById(R.id.paged_view), false);
			else
				pageLayout[i].removeAllViews();
			createStreamViewLayout(pageLayout[i],i);
		}

	}
	/**
	 * Reapplies only sizes, margins, fullscreen state and colours to the existing views, so cells
	 * and their loaded snapshots are kept.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		modifyTitleLayout();
		modifyPageLayout();	
		modifyAddDeviceLayout();
		modifyDeviceListLayout();
		modifyAddDeviceTextColor();		
	}
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected, and item 0 is
		// the one disabled while a query runs.
		menu.add(ContextMenu.NONE, 0, 0, "add device").setIcon(R.drawable.ic_menu_add);
		menu.add(ContextMenu.NONE, 1, 1, "device list").setIcon(R.drawable.ic_menu_list);
		menu.add(ContextMenu.NONE, 2, 2, "remove all").setIcon(R.drawable.ic_menu_trashcan);
		this.menu=menu;
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
		// Toggles the add-device panel and the new button together, and always hides the device
		// list and the add button.
		case 0: {
			ScrollView addDeviceLayout=(ScrollView) findViewById(R.id.addDeviceScrollView); 
			Button newButton=(Button) findViewById(R.id.newButton);
			if (addDeviceLayout.getVisibility()==View.INVISIBLE) {
				addDeviceLayout.setVisibility(View.VISIBLE);
				newButton.setVisibility(View.VISIBLE);

			}
			else {
				addDeviceLayout.setVisibility(View.INVISIBLE);
				newButton.setVisibility(View.INVISIBLE);
			}
			MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
			deviceListLayout.setVisibility(View.INVISIBLE);
			Button addButton=(Button) findViewById(R.id.addButton);
			addButton.setVisibility(View.INVISIBLE);
			modifyAddDeviceLayout();
			break;
		}
		case 1: {
			// Leaving for the server list ends any running query and resets its progress UI first.
			endQueryDeviceUI();
			if (QueryDeviceInfo.getInstance()!=null)
				QueryDeviceInfo.getInstance().stop();
			Intent intent=new Intent();
			intent.setClass(this, ServerInfoListActivity.class);
			startActivity(intent);
			break;
		}
		case 2: {
			// A confirmation is shown only when at least one cell is used;
			// removeAllDeviceFromLayout is the method named in that dialog call.
			if (LayoutInfoEditer.isEmptyLayout(this)==true)
				Dialog.infoDialog("No camera selected for the layout!",this);
			else
				Dialog.alertDialog("Do you want to remove all cameras from the layout?", this,"removeAllDeviceFromLayout");
			break;
		}
		}
		return true;
	}
	/**
	 * Clears every saved cell and resets every cell view. The old grid reader is stopped and
	 * replaced, and each cell is pointed at the new reader, so pending loads from the old one
	 * cannot reach the cells; cells built later also take the new reader from the field.
	 */
	public void removeAllDeviceFromLayout() {
		layoutSnapshotReader.stopReader();		
		layoutSnapshotReader=new LayoutSnapshotReader();
		LayoutInfoEditer.deleteAllLayoutInfo(this);
		for(LinearLayout layout:pageLayout) {
			if (layout==null) 
				continue;
			for(int i=0;i<layout.getChildCount();i++) {
				LinearLayout verticallayout=(LinearLayout) layout.getChildAt(i);
				for(int j=0;j<verticallayout.getChildCount();j++) {
					LayoutImageView image=(LayoutImageView) verticallayout.getChildAt(j);
					image.setEmptyLayout();
					image.setReader(layoutSnapshotReader);
				}
			}
		}
	}
	/**
	 * Portrait (width less than height) leaves fullscreen and gives the title a 20 dp top margin;
	 * landscape goes fullscreen with a 5 dp top margin. Margins are dp scaled by screen density.
	 */
	public void modifyTitleLayout() {
		int newHeight = getWindowManager().getDefaultDisplay().  
		getHeight();  
		int newWidth = getWindowManager().getDefaultDisplay().  
		getWidth();   
		EditText lableView=(EditText) findViewById(R.id.lableView);
		if(newWidth<newHeight) { 	
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			RelativeLayout.LayoutParams params= new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL); 
			params.bottomMargin=(int)(5*getResources().getDisplayMetrics().density);
			params.topMargin=(int)(20*getResources().getDisplayMetrics().density);
			params.rightMargin=(int)(10*getResources().getDisplayMetrics().density);
			params.leftMargin=(int)(10*getResources().getDisplayMetrics().density);
			lableView.setLayoutParams(params);
			lableView.setPadding(0, 0, 10, 10);
			pageIndicatorOther.setPadding(0, 0, 20, 20); 
		}   
		else { 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			RelativeLayout.LayoutParams params= new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL); 
			params.bottomMargin=(int)(5*getResources().getDisplayMetrics().density);
			params.topMargin=(int)(5*getResources().getDisplayMetrics().density);
			params.rightMargin=(int)(10*getResources().getDisplayMetrics().density);
			params.leftMargin=(int)(10*getResources().getDisplayMetrics().density);
			lableView.setLayoutParams(params);   
			lableView.setPadding(0, 0, 0, 0); 
			pageIndicatorOther.setPadding(0, 0, 10, 10); 
		}

	}
	/**
	 * Sizes the cells to the display: half the width each, and 0.1875 of the height in portrait or
	 * 0.375 in landscape. The backdrop behind the grid is two cell heights in either case.
	 * Example: portrait 480x800 gives 240x150 cells and a 480x300 backdrop; landscape 800x480
	 * gives 400x180 cells and an 800x360 backdrop.
	 */
	public void modifyPageLayout() {
		RelativeLayout.LayoutParams param;   
		int newHeight = getWindowManager().getDefaultDisplay().  
		getHeight();  
		int newWidth = getWindowManager().getDefaultDisplay().  
		getWidth();  
		if(newWidth<newHeight) {   
			param=new RelativeLayout.LayoutParams(newWidth,(int)((newHeight*0.1875)*2));       
		}   
		else {   
			param=new RelativeLayout.LayoutParams(newWidth,(int)((newHeight*0.1875)*4));        
		} 

		ImageView image=(ImageView) findViewById(R.id.cellAllView);
		image.setLayoutParams(param);
		for(int page=0;page<Config.pageCount;page++) {
			for(int i=0;i<2;i++) {
				for(int j=0;j<2;j++) {
					LinearLayout.LayoutParams params;
					int layoutIndex=page*4+i*2+j;
					if(newWidth<newHeight) { 
						params=new LinearLayout.LayoutParams( newWidth/2,(int)(newHeight*0.1875));            
					}  
					else { 
						params=new LinearLayout.LayoutParams( newWidth/2,(int)(newHeight*0.1875*2));              

					} 
					// The top cell of each column gets a 2-pixel gap below it.
					if (j==0)
						params.bottomMargin=2;
					// Cells are null until onResume has built the pages, so early calls skip them.
					if (imgView[layoutIndex]!=null)
						imgView[layoutIndex].setLayoutParams(params);	
				}
			}
		}
	}
	/**
	 * In portrait the add-device panel fills the space between the grid and the new button; in
	 * landscape it is one third of the screen height, placed above the button.
	 */
	public void modifyAddDeviceLayout() {
		RelativeLayout.LayoutParams params;   
		ScrollView scrollView=(ScrollView) findViewById(R.id.addDeviceScrollView);
		int newHeight = getWindowManager().getDefaultDisplay().  
		getHeight();  
		int newWidth = getWindowManager().getDefaultDisplay().  
		getWidth(); 
		if(newWidth<newHeight) {   
			params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT); 
			params.addRule(RelativeLayout.BELOW, R.id.cellAllView);
			params.addRule(RelativeLayout.ABOVE, R.id.newButton);
		}   
		else {   
			params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,newHeight/3); 
			params.addRule(RelativeLayout.ABOVE, R.id.newButton);

		}
		scrollView.setLayoutParams(params);
	}
	/**
	 * Same rule for the device list: between the grid and the add button in portrait, wrap-content
	 * above the add button in landscape.
	 */
	public  void modifyDeviceListLayout() {
		MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
		RelativeLayout.LayoutParams params;  
		int newHeight = getWindowManager().getDefaultDisplay().  
		getHeight();  
		int newWidth = getWindowManager().getDefaultDisplay().  
		getWidth(); 
		if(newWidth<newHeight) {   
			params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT); 
			params.addRule(RelativeLayout.BELOW, R.id.cellAllView);	
			params.addRule(RelativeLayout.ABOVE, R.id.addButton);
		}   
		else {   
			params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params.addRule(RelativeLayout.ABOVE, R.id.addButton);
		}

		deviceListLayout.setLayoutParams(params);
	}
	/**
	 * Grey text in portrait, white in landscape. Every child of the source list must be a row from
	 * createDeviceItem, since the label is found by its id 802.
	 */
	public void modifyAddDeviceTextColor() {
		LinearLayout deviceLayout=(LinearLayout) findViewById(R.id.deviceLayout);
		int newHeight = getWindowManager().getDefaultDisplay().  
		getHeight();  
		int newWidth = getWindowManager().getDefaultDisplay().  
		getWidth();   
		int color;
		if(newWidth<newHeight) { 		
			color=Color.argb(255,136,136,136);
		}   
		else {   
			color=Color.WHITE;
		}
		for(int i=0;i<deviceLayout.getChildCount();i++) {
			RelativeLayout parentLayout=(RelativeLayout) deviceLayout.getChildAt(i);
			TextView text=(TextView) parentLayout.findViewById(802);
			text.setTextColor(color);
		}
	}
	/**
	 * Saves the title for the active page on every edit, including text set by code on a page
	 * change.
	 */
	private TextWatcher watcher=new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LayoutInfoEditer.saveLayoutTitle(LayoutEdit.this,pageIndicatorOther.getActiveDot(),s.toString());			
		}
	};
	/**
	 * Builds one page: two vertical columns of two cells each, sized like modifyPageLayout but
	 * without the gap below the top cell. Cells with saved info show a progress bar and queue a
	 * snapshot load on the current grid reader.
	 */
	private void createStreamViewLayout(LinearLayout layout,int position) {
		int newHeight = getWindowManager().getDefaultDisplay().  
		getHeight();  
		int newWidth = getWindowManager().getDefaultDisplay().  
		getWidth();   

		for(int i=0;i<2;i++) {
			LinearLayout verticallayout=new LinearLayout(this);
			LinearLayout.LayoutParams params= new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			verticallayout.setOrientation(LinearLayout.VERTICAL);
			verticallayout.setLayoutParams(params);
			layout.addView(verticallayout);				
			for(int j=0;j<2;j++) {  		
				int layoutIndex=position*4+i*2+j;   		
				LayoutInfo layoutInfo=LayoutInfoEditer.getLayoutInfo(this, layoutIndex);   			
				// imgView is indexed by the same page*4+column*2+row formula, so modifyPageLayout
				// can resize these cells later.
				imgView[layoutIndex]=new LayoutImageView(this,layoutIndex,true,layoutSnapshotReader);

				LinearLayout.LayoutParams params1;

				if(newWidth<newHeight) {   
					params1=new LinearLayout.LayoutParams( newWidth/2,(int)(newHeight*0.1875));            
				}   
				else {   
					params1=new LinearLayout.LayoutParams( newWidth/2,(int)(newHeight*0.1875*2));              

				} 

				imgView[layoutIndex].setLayoutParams(params1);	
				verticallayout.addView(imgView[layoutIndex]);				

				if (layoutInfo !=null) {   					
					imgView[layoutIndex].setProgressBarVisible(true);
					layoutSnapshotReader.AddJob(layoutInfo,imgView[layoutIndex]); 				
				}
			}
		}
	}


	/**
	 * Builds one source row: icon with id 801 at the left, label with id 802 right of it, and a
	 * 15x15 empty view below the label that adds space under the row.
	 */
	private RelativeLayout createDeviceItem(String deviceName,int deviceIconID) {

		RelativeLayout layout=new RelativeLayout(this);
		LinearLayout.LayoutParams params= new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);


		ImageView image= new ImageView(this);
		image.setBackgroundResource(deviceIconID);
		RelativeLayout.LayoutParams parm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); // 定义widthheight
		parm1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		parm1.addRule(RelativeLayout.CENTER_VERTICAL); //居垂直方向居中显示  
		parm1.leftMargin=20;
		image.setLayoutParams(parm1);  
		image.setId(801);
		layout.addView(image);


		TextView text=new TextView(this);
		RelativeLayout.LayoutParams parm11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); // 定義這個Layout的widthheight
		parm11.addRule(RelativeLayout.RIGHT_OF,image.getId() ); //居右顯示   
		parm11.addRule(RelativeLayout.CENTER_VERTICAL); //居垂直方向居中顯示  
		parm11.leftMargin=20;
		text.setLayoutParams(parm11);   	
		text.setTextColor(Color.argb(255,136,136,136));
		text.setTextSize(20);
		text.setId(802);
		text.setText(deviceName);
		// This second size call replaces the fixed 20 set above, so the row label follows
		// textSize.
		text.setTextSize(textSize);
		layout.addView(text);    	

		View v=new View(this);
		RelativeLayout.LayoutParams parm12 = new RelativeLayout.LayoutParams(15,15); // 定義這個Layout的widthheight
		parm12.addRule(RelativeLayout.BELOW,text.getId());
		v.setLayoutParams(parm12);   
		layout.addView(v);


		return layout;
	}
	/**
	 * Copies one device's data from the query result into a new LayoutInfo. serverNodeList holds
	 * parallel lists read at the same index; some store numbers as strings, parsed with
	 * Integer.valueOf, which throws on non-numeric text, and others store Integer objects that are
	 * cast.
	 */
	private LayoutInfo createLayoutInfo(int deviceIndex) {
		LayoutInfo layoutInfo=new LayoutInfo();			
		layoutInfo.ModelName=(String)QueryDeviceInfo.getInstance().serverNodeList.getModel().get(deviceIndex);	
		// A result from a server query gives device type 1 and keeps the server's address, login
		// and the device's live and playback names; otherwise it is type 0 with per-camera
		// settings.
		if (QueryDeviceInfo.getInstance().isConnectVASTserver()){
			layoutInfo.DeviceType=1;
			layoutInfo.VASTIP=QueryDeviceInfo.getInstance().IP;		
			layoutInfo.VASTPort=QueryDeviceInfo.getInstance().port;		
			layoutInfo.VASTUserName=QueryDeviceInfo.getInstance().username;			
			layoutInfo.VASTPassword=QueryDeviceInfo.getInstance().password;
			layoutInfo.UserDefineName=QueryDeviceInfo.getInstance().serverName;
			layoutInfo.VASTLiveName=(String)QueryDeviceInfo.getInstance().serverNodeList.getName().get(deviceIndex);
			layoutInfo.VASTPlaybackName=(String)QueryDeviceInfo.getInstance().serverNodeList.getLocName().get(deviceIndex);
			layoutInfo.UserSetChannel=Integer.valueOf((String)QueryDeviceInfo.getInstance().serverNodeList.getChannel().get(deviceIndex));
		}
		else {
			layoutInfo.DeviceType=0;
			layoutInfo.UserDefineName=(String)QueryDeviceInfo.getInstance().serverNodeList.getUserDefineName().get(deviceIndex);		
			layoutInfo.UserSetChannel=(Integer)QueryDeviceInfo.getInstance().serverNodeList.getUserSetChannel().get(deviceIndex);
			layoutInfo.ISPTZ=(Integer)QueryDeviceInfo.getInstance().serverNodeList.getISPTZ().get(deviceIndex);	
			layoutInfo.NVideoIn=(Integer)QueryDeviceInfo.getInstance().serverNodeList.getNVideoIn().get(deviceIndex);	
			layoutInfo.SupportPlayBack=(String)QueryDeviceInfo.getInstance().serverNodeList.getSupportPlayBack().get(deviceIndex);	
			layoutInfo.RtspPort=Integer.valueOf((String)QueryDeviceInfo.getInstance().serverNodeList.getRtspPort().get(deviceIndex));
		}
		layoutInfo.CameraIP=(String)QueryDeviceInfo.getInstance().serverNodeList.getIP().get(deviceIndex);	
		layoutInfo.CameraPort=Integer.valueOf((String)QueryDeviceInfo.getInstance().serverNodeList.getPort().get(deviceIndex));	
		layoutInfo.CameraUserName=(String)QueryDeviceInfo.getInstance().serverNodeList.getUser().get(deviceIndex);		
		layoutInfo.CameraPassword=(String)QueryDeviceInfo.getInstance().serverNodeList.getPwd().get(deviceIndex);
		layoutInfo.Stream=Integer.valueOf((String)QueryDeviceInfo.getInstance().serverNodeList.getNStream().get(deviceIndex));
		layoutInfo.UserSetStream=(Integer)QueryDeviceInfo.getInstance().serverNodeList.getUserSetStream().get(deviceIndex);	
		layoutInfo.PTZVersion=Integer.valueOf((String)QueryDeviceInfo.getInstance().serverNodeList.getPTZCap().get(deviceIndex));
		layoutInfo.ISFisheye=(Integer)QueryDeviceInfo.getInstance().serverNodeList.getISFisheye().get(deviceIndex);
		return layoutInfo;
	}
	/**
	 * Persists the device at deviceIndex in the current query result as the content of one cell.
	 */
	private void saveLayoutInfo(int layoutIndex,int deviceIndex) {
		LayoutInfoEditer.setLayoutInfo(this,layoutIndex,createLayoutInfo(deviceIndex));
	}
	/**
	 * Appends one device to the snapshot list, tagged with its device index, and queues its
	 * snapshot on the list reader.
	 */
	private  void addSnapshotToImageList(int deviceIndex) {   	    			

		LinearLayout imageListLayout=(LinearLayout) findViewById(R.id.imageListLayout);	
		LayoutImageView mImageView=new LayoutImageView(this,deviceIndex,false,listSnapshotReader);		
		// Every list item takes the resized failure image's size, which keeps item pitch fixed for
		// getTouchDeviceItem.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(connectFailImage.getWidth(),connectFailImage.getHeight());
		params.rightMargin=15;	
		mImageView.setLayoutParams(params);
		mImageView.setTag(Integer.valueOf(deviceIndex));
		mImageView.setOnTouchListener(new imageItemTouchListener());
		LayoutInfo layoutInfo=createLayoutInfo(deviceIndex);		
		mImageView.setProgressBarVisible(true);
		listSnapshotReader.AddJob(layoutInfo, mImageView);						
		imageListLayout.addView(mImageView);		
	}
	/**
	 * Runs on the handler's thread for each query result message.
	 */
	private void activityHandleMessage(Message msg) {
		switch (msg.what) {
		case QueryDeviceInfo.MSG_SERVER_CONNECT_ERROR: {
			Dialog.showErrorDialog(msg.arg1,this);
			endQueryDeviceUI();
			break;
		}

		// On success the add button is shown, the menu item is re-enabled and one list item is
		// added per device, in index order, so list positions equal device indexes.
		case QueryDeviceInfo.MSG_SERVER_QUERY_DONE: {
			Button addButton=(Button) findViewById(R.id.addButton);
			addButton.setVisibility(View.VISIBLE);
			menu.getItem(0).setEnabled(true);
			ProgressBar progressBar=(ProgressBar) findViewById(R.id.circleProgressBar);
			progressBar.setVisibility(View.GONE);	
			for(int i=0;i<QueryDeviceInfo.getInstance().serverNodeList.getIP().size();i++)
				addSnapshotToImageList(i);	
			// An empty result hides the list again and tells the user.
			if (QueryDeviceInfo.getInstance().serverNodeList.getIP().size()==0) {
				MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
				deviceListLayout.setVisibility(View.INVISIBLE);
				Dialog.infoDialog("No cameras found",this);
			}
			break;

		}

		}

	}
	/**
	 * Returns the screen to its idle state after a failed or abandoned query: progress hidden,
	 * menu item enabled, device list and add button hidden.
	 */
	private void endQueryDeviceUI() {
		ProgressBar progressBar=(ProgressBar) findViewById(R.id.circleProgressBar);	
		progressBar.setVisibility(View.GONE);
		menu.getItem(0).setEnabled(true);
		MyLinearLayout deviceListLayout=(MyLinearLayout) findViewById(R.id.deviceListLayout);
		deviceListLayout.setVisibility(View.INVISIBLE);
		Button addButton=(Button) findViewById(R.id.addButton);
		addButton.setVisibility(View.INVISIBLE);
	}
	/**
	 * Back returns the active page index to the caller under "PageIndex", the same key onCreate
	 * reads, and finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){

		boolean result;
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			Bundle bundle= new Bundle();
			bundle.putInt("PageIndex",pageIndicatorOther.getActiveDot());
			Intent intent=new Intent();
			intent.putExtras(bundle);
			LayoutEdit.this.setResult(RESULT_OK,intent);
			finish();
			result=true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	/**
	 * Scales to exactly 160x100, or 320x200 on tablets, ignoring aspect ratio. Example: a 240x150
	 * bitmap scales by 0.667 on both axes to 160x100.
	 */
	private Bitmap bitmapResize(Bitmap snapshot) {
		int width=snapshot.getWidth();
		int height=snapshot.getHeight();
		float newWidth=160; 
		float newHeight=100;
		if (TelveliaUtil.isTabletDevice(this)==true) {
			newWidth=320; 
			newHeight=200;
		}
		float scaleWidth=newWidth/width;
		float scaleHeight=newHeight/height;
		Matrix matrix=new Matrix();
		matrix.postScale(scaleWidth,scaleHeight);
		return Bitmap.createBitmap(snapshot, 0, 0,width,height,matrix,true);	
	}


	private LayoutSnapshotReader layoutSnapshotReader=null; 
	private LayoutSnapshotReader  listSnapshotReader=null;
	private int textSize=16;
	private PageIndicator pageIndicatorOther=null;
	/**
	 * Filled in onResume; the pager adapter returns these views directly.
	 */
	private LinearLayout[] pageLayout=new LinearLayout[Config.pageCount];
	private Handler handler=null;
	private Menu menu=null;

	/**
	 * Four cells per page, indexed page*4+column*2+row.
	 */
	private LayoutImageView[] imgView=new LayoutImageView[Config.pageCount*4];
	private Bitmap connectFailImage=null;

}
