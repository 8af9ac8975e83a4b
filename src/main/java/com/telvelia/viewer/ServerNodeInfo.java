package com.telvelia.viewer;

import java.util.ArrayList;

// SKELETON: to be written
@SuppressWarnings("rawtypes")
public class ServerNodeInfo {
	private ArrayList ip = new ArrayList();
	public ArrayList getName() { return ip; }
	public ArrayList getLocName() { return ip; }
	public ArrayList getChannel() { return ip; }
	public ArrayList getIP() { return ip; }
	public ArrayList getPort() { return ip; }
	public ArrayList getUser() { return ip; }
	public ArrayList getPwd() { return ip; }
	public ArrayList getUserDefineName() { return ip; }
	public ArrayList getUserSetStream() { return ip; }
	public ArrayList getUserSetChannel() { return ip; }
	public ArrayList getCapVersion() { return ip; }
	public ArrayList getRtspPort() { return ip; }
	public ArrayList getSupportPlayBack() { return ip; }
	public ArrayList getModel() { return ip; }
	public ArrayList getNStream() { return ip; }
	public ArrayList getPTZCap() { return ip; }
	public ArrayList getePTZCap() { return ip; }
	public ArrayList getISPTZ() { return ip; }
	public ArrayList getISFisheye() { return ip; }
	public ArrayList getNVideoIn() { return ip; }
}
