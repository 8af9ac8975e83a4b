package com.telvelia.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

// SKELETON: to be written
public class LayoutImageView extends ImageView {
	public LayoutImageView(Context context, int index, boolean isLayoutCell, LayoutSnapshotReader reader) { super(context); }
	public void setProgressBarVisable(boolean visable) {}
	public Bitmap getBitmap() { return null; }
	public void setEmtpyLayout() {}
	public void setReader(LayoutSnapshotReader reader) {}
}
