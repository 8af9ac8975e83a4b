/*
 * Its public fields are saved and loaded by name through reflection in LayoutInfoEditer. Renaming
 * a field makes values already saved under the old name be skipped on load, and a new field needs
 * no other change. The initial values are what a cell gets for any field absent from its saved
 * JSON.
 */
package com.telvelia.viewer;

/**
 * One saved cell of the layout. DeviceType 0 is a camera reached directly, 1 a camera reached
 * through a VAST server.
 */
public class LayoutInfo {
	public int DeviceType = 0;
	public String ModelName = "";
	public String UserDefineName = "";
	public String CameraIP = "";
	public int CameraPort = 80;
	public String CameraUserName = "";
	public String CameraPassword = "";
	public String VASTIP = "";
	public int VASTPort = 80;
	public String VASTUserName = "";
	public String VASTPassword = "";
	public String VASTLiveName = "";
	public String VASTPlaybackName = "";
	public int UserSetChannel = 0;
	public int UserSetStream = 1;
	public int Stream = 1;
	public int NVideoIn = 1;
	public int ISPTZ = 0;
	public int PTZVersion = 0;
	public int ISFisheye = 0;
	public int FisheyeView = 0;
	// null until the camera was asked
	public String SupportPlayBack = null;
	// 0 until the camera was asked
	public int RtspPort = 0;
}
