package com.telvelia.viewer;

// SKELETON: to be written
public class LayoutSnapshotReader {
	public void AddJob(LayoutInfo layoutInfo, LayoutImageView view) {}
	public void stopReader() {}
}
