/*
 * Every call parses the whole group from JSON, and every change writes the whole group back. add
 * and remove load the list, change it and save it with commit. The stored order is therefore the
 * list order, and indexes after a removed entry shift down by one.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved device lists, in the "ServerInfo" preferences: group 0 the single cameras, group 1
 * the VAST servers, each a JSON array under "Group" + group.
 */
public class ServetInfoEdit {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ServerInfo", Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	public static ServerInfoList getServerInfo(Context context, int group) {
		ServerInfoList list = new ServerInfoList();
		try {
			// A group never saved reads as an empty array. An entry lacking any of the six keys,
			// or with a non-numeric Port or Stream, makes the whole read fail with
			// IllegalStateException.
			JSONArray array = new JSONArray(prefs(context).getString("Group" + group, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ServerInfo info = new ServerInfo();
				info.ServerName = object.getString("ServerName");
				info.IP = object.getString("IP");
				info.Port = object.getInt("Port");
				info.UserName = object.getString("UserName");
				info.Password = object.getString("Password");
				info.Stream = object.getInt("Stream");
				list.getServerInfoList().add(info);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	public static int serverListSize(Context context, int group) {
		return getServerInfo(context, group).getServerInfoList().size();
	}

	@SuppressWarnings("unchecked")
	public static void addServerInfo(Context context, int group, ServerInfo info) {
		ServerInfoList list = getServerInfo(context, group);
		list.getServerInfoList().add(info);
		saveServerInfo(context, group, list);
	}

	public static void removeServerInfo(Context context, int group, int index) {
		ServerInfoList list = getServerInfo(context, group);
		// An index outside the list throws IndexOutOfBoundsException before anything is written.
		list.getServerInfoList().remove(index);
		saveServerInfo(context, group, list);
	}

	private static void saveServerInfo(Context context, int group, ServerInfoList list) {
		JSONArray array = new JSONArray();
		try {
			for (Object item : list.getServerInfoList()) {
				ServerInfo info = (ServerInfo) item;
				JSONObject object = new JSONObject();
				object.put("ServerName", info.ServerName);
				object.put("IP", info.IP);
				object.put("Port", info.Port);
				object.put("UserName", info.UserName);
				object.put("Password", info.Password);
				object.put("Stream", info.Stream);
				array.put(object);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs(context).edit().putString("Group" + group, array.toString()).commit();
	}
}
