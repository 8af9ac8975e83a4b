/*
 * showList rebuilds the rows from the saved lists on every call. A tap maps the row position back
 * to a group and index and stores them. The confirm dialog's Yes then calls removeSelected through
 * reflection, which deletes that entry and redraws.
 */
package com.telvelia.viewer;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved cameras and VAST servers, each by name and address: the cameras (group 0) first, then
 * the servers (group 1). Tapping one asks whether to remove it.
 */
public class ServerInfoListActivity extends ListActivity {
	// the tapped entry, removed when the user says yes
	private int selectedGroup = 0;
	private int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_info_list);
		showList();
	}

	private void showList() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int group = 0; group < 2; group++) {
			for (Object item : ServetInfoEdit.getServerInfo(this, group).getServerInfoList()) {
				ServerInfo info = (ServerInfo) item;
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", info.ServerName);
				row.put("address", (group == 0 ? "Camera " : "VAST server ") + info.IP + ":" + info.Port);
				rows.add(row);
			}
		}
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		// Rows list the cameras before the servers, so the camera count splits the positions: with
		// 3 cameras, position 4 is server index 1.
		int cameraCount = ServetInfoEdit.serverListSize(this, 0);
		selectedGroup = position < cameraCount ? 0 : 1;
		selectedIndex = position < cameraCount ? position : position - cameraCount;
		ServerInfo info = (ServerInfo) ServetInfoEdit.getServerInfo(this, selectedGroup).getServerInfoList().get(selectedIndex);
		Dialog.alertDialog("Do you want to remove " + info.ServerName + "?", this, "removeSelected");
	}

	// Called by the dialog's Yes.
	public void removeSelected() {
		// This method must stay public and take no argument, because Dialog.alertDialog finds it
		// by name with getMethod.
		ServetInfoEdit.removeServerInfo(this, selectedGroup, selectedIndex);
		showList();
	}
}
