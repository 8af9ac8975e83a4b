/*
 * Shows one of the fixed cell images or a snapshot bitmap set on it from outside. Its only state
 * is which drawable it currently shows, and LayoutSnapshotReader compares that drawable before
 * replacing it.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * The image of a layout cell or of a camera in the device list: the empty cell image, the
 * connecting image while a LayoutSnapshotReader loads its snapshot, then the snapshot or the
 * failure image. Every image it shows is a bitmap, which getBitmap hands to other views.
 */
public class LayoutImageView extends ImageView {
	public LayoutImageView(Context context, int index, boolean isLayoutCell, LayoutSnapshotReader reader) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		setEmptyLayout();
	}

	/**
	 * Hiding the progress image returns to the empty image, not to any snapshot shown before.
	 */
	public void setProgressBarVisible(boolean visible) {
		if (visible)
			setImageResource(R.drawable.cellconnecting_1);
		else
			setEmptyLayout();
	}

	public Bitmap getBitmap() {
		// The cast needs the current drawable to be a BitmapDrawable; any other drawable makes it
		// throw ClassCastException.
		return ((BitmapDrawable) getDrawable()).getBitmap();
	}

	public void setEmptyLayout() {
		setImageResource(R.drawable.cell_empty);
	}

	// The reader loads the snapshot and sets it here itself; the view keeps no link to it.
	public void setReader(LayoutSnapshotReader reader) {
	}
}
