/*
 * Wraps a raw ArrayList; callers change entries through the list the getter returns.
 */
package com.telvelia.viewer;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ServerInfoList {
	private ArrayList serverInfoList = new ArrayList();

	public ArrayList getServerInfoList() {
		return serverInfoList;
	}
}
