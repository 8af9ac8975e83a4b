/*
 * AddJob queues a job that remembers the view's current drawable, and starts one daemon thread on
 * first use. The thread takes jobs in order, fetches video.jpg through HttpClient, and posts the
 * result to the main looper. There it is applied only if the view still shows that drawable.
 * stopReader is final, because stopped is never reset: later AddJob calls are ignored, and a fresh
 * reader is needed.
 */
package com.telvelia.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads the snapshots of layout cells and listed cameras one after another in a background
 * thread, and shows each in its view on the UI thread: the snapshot scaled to the view's size, or
 * the failure image when the camera gives none.
 */
public class LayoutSnapshotReader implements Runnable {
	private static class Job {
		LayoutInfo layoutInfo;
		LayoutImageView view;
		// What the view showed when the job was queued. A view that shows something else by the
		// time the snapshot arrives (a camera dropped on it, an emptied cell) keeps that.
		Drawable shown;
	}

	private LinkedBlockingQueue<Job> queue = new LinkedBlockingQueue<Job>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Thread thread = null;
	/**
	 * Volatile because stopReader writes it while the worker thread and the posted runnables read
	 * it.
	 */
	private volatile boolean stopped = false;

	public void AddJob(LayoutInfo layoutInfo, LayoutImageView view) {
		if (stopped)
			return;
		Job job = new Job();
		job.layoutInfo = layoutInfo;
		job.view = view;
		job.shown = view.getDrawable();
		queue.add(job);
		if (thread == null) {
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stopReader() {
		stopped = true;
		// Clearing drops the jobs still queued. The interrupt wakes a worker blocked in take, and
		// the check in the posted runnables discards any result already on its way.
		queue.clear();
		if (thread != null)
			thread.interrupt();
	}

	public void run() {
		try {
			while (!stopped) {
				final Job job = queue.take();
				final Bitmap snapshot = readSnapshot(job);
				handler.post(new Runnable() {
					public void run() {
						// This runs on the main thread, the only one allowed to change the view.
						if (stopped || job.view.getDrawable() != job.shown)
							return;
						if (snapshot != null)
							job.view.setImageBitmap(snapshot);
						else if (TelveliaUtil.isTabletDevice(job.view.getContext()))
							job.view.setImageResource(R.drawable.cell_failed_320);
						else
							job.view.setImageResource(R.drawable.cell_failed_160);
					}
				});
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	// A camera is asked directly; a camera of a VAST server (DeviceType 1) through the server.
	private Bitmap readSnapshot(Job job) {
		LayoutInfo info = job.layoutInfo;
		HttpClient.HttpReturn httpReturn;
		if (info.DeviceType == 1)
			httpReturn = HttpClient.get("http://" + info.VASTIP + ":" + info.VASTPort + "/CamConfig/" + info.VASTLiveName
					+ "/cgi-bin/viewer/video.jpg", info.VASTUserName, info.VASTPassword);
		else
			httpReturn = HttpClient.get("http://" + info.CameraIP + ":" + info.CameraPort + "/cgi-bin/viewer/video.jpg?channel="
					+ info.UserSetChannel, info.CameraUserName, info.CameraPassword);
		// Anything but a 200 with a body, including no answer (0), gives null and therefore the
		// failure image.
		if (httpReturn.returnCode != 200 || httpReturn.entity == null)
			return null;
		try {
			InputStream input = httpReturn.entity.getContent();
			Bitmap snapshot = BitmapFactory.decodeStream(input);
			input.close();
			ViewGroup.LayoutParams params = job.view.getLayoutParams();
			// The view's layout size is used only when both values are set in pixels. MATCH_PARENT
			// and WRAP_CONTENT are negative, so such a view gets the snapshot at its decoded size.
			if (snapshot != null && params != null && params.width > 0 && params.height > 0)
				snapshot = Bitmap.createScaledBitmap(snapshot, params.width, params.height, true);
			return snapshot;
		} catch (Exception e) {
			return null;
		}
	}
}
