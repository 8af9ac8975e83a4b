/*
 * Plain record that ServetInfoEdit saves as one JSON object; Port defaults to 80 and Stream to 1.
 */
package com.telvelia.viewer;

/**
 * A saved device: a single camera (group 0) or a VAST server (group 1).
 */
public class ServerInfo {
	public String ServerName = "";
	public String IP = "";
	public int Port = 80;
	public String UserName = "";
	public String Password = "";
	public int Stream = 1;
}
