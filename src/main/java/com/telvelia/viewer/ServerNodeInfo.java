/*
 * Only holds the lists. The callers fill them and must add to every list for each device, in the
 * same order, because index i is all that ties a device's values together.
 * QueryLocationXMLHandler, for example, appends one locName per name, in name order.
 */
package com.telvelia.viewer;

import java.util.ArrayList;

/**
 * The devices a query found, as parallel lists: entry i of every list belongs to device i.
 * Strings: name, location name, channel, IP, port, user, password, user defined name,
 * CapVersion, RTSP port, playback support, model, stream count, PTZ and ePTZ capability.
 * Integers: user's stream, user's channel, is PTZ, is fisheye, video inputs.
 */
@SuppressWarnings("rawtypes")
public class ServerNodeInfo {
	/**
	 * The raw lists accept any Object, so a value of the wrong type shows up only when a reader
	 * casts the entry.
	 */
	private ArrayList name = new ArrayList();
	private ArrayList locName = new ArrayList();
	private ArrayList channel = new ArrayList();
	private ArrayList ip = new ArrayList();
	private ArrayList port = new ArrayList();
	private ArrayList user = new ArrayList();
	private ArrayList pwd = new ArrayList();
	private ArrayList userDefineName = new ArrayList();
	private ArrayList userSetStream = new ArrayList();
	private ArrayList userSetChannel = new ArrayList();
	private ArrayList capVersion = new ArrayList();
	private ArrayList rtspPort = new ArrayList();
	private ArrayList supportPlayBack = new ArrayList();
	private ArrayList model = new ArrayList();
	private ArrayList nStream = new ArrayList();
	private ArrayList ptzCap = new ArrayList();
	private ArrayList eptzCap = new ArrayList();
	private ArrayList isPTZ = new ArrayList();
	private ArrayList isFisheye = new ArrayList();
	private ArrayList nVideoIn = new ArrayList();

	/**
	 * The getters return the very lists the object holds, so every caller adds to and reads the
	 * same lists.
	 */
	public ArrayList getName() { return name; }
	public ArrayList getLocName() { return locName; }
	public ArrayList getChannel() { return channel; }
	public ArrayList getIP() { return ip; }
	public ArrayList getPort() { return port; }
	public ArrayList getUser() { return user; }
	public ArrayList getPwd() { return pwd; }
	public ArrayList getUserDefineName() { return userDefineName; }
	public ArrayList getUserSetStream() { return userSetStream; }
	public ArrayList getUserSetChannel() { return userSetChannel; }
	public ArrayList getCapVersion() { return capVersion; }
	public ArrayList getRtspPort() { return rtspPort; }
	public ArrayList getSupportPlayBack() { return supportPlayBack; }
	public ArrayList getModel() { return model; }
	public ArrayList getNStream() { return nStream; }
	public ArrayList getPTZCap() { return ptzCap; }
	public ArrayList getePTZCap() { return eptzCap; }
	public ArrayList getISPTZ() { return isPTZ; }
	public ArrayList getISFisheye() { return isFisheye; }
	public ArrayList getNVideoIn() { return nVideoIn; }
}
