/*
 * A SAX handler that appends one value per Node element to each list of the ServerNodeInfo it was
 * given, so the lists stay parallel by index. Every other element is skipped.
 */
package com.telvelia.viewer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a VAST server's answer to GetNodeInfo: a Node element per camera channel, e.g.
 * <NodeInfo><Node name="cam1" channel="0" ip="127.0.0.1" port="80" user="root" password="pw"
 * model="PTZ-300" streams="2" ptz="0" stream="1"/></NodeInfo>
 * (channel 0-based, stream the 1-based stream the server shows), into the node lists.
 */
public class TopologyXMLHandler extends DefaultHandler {
	private ServerNodeInfo serverNodeInfo;

	public TopologyXMLHandler(ServerNodeInfo serverNodeInfo) {
		this.serverNodeInfo = serverNodeInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// qName is compared rather than localName, so a prefixed name such as ns:Node does not
		// match.
		if (!qName.equals("Node"))
			return;
		serverNodeInfo.getName().add(attributes.getValue("name"));
		serverNodeInfo.getChannel().add(attributes.getValue("channel"));
		serverNodeInfo.getIP().add(attributes.getValue("ip"));
		serverNodeInfo.getPort().add(attributes.getValue("port"));
		serverNodeInfo.getUser().add(attributes.getValue("user"));
		serverNodeInfo.getPwd().add(attributes.getValue("password"));
		serverNodeInfo.getModel().add(attributes.getValue("model"));
		serverNodeInfo.getNStream().add(attributes.getValue("streams"));
		serverNodeInfo.getPTZCap().add(attributes.getValue("ptz"));
		// Only this value is turned into an Integer. A missing or non-numeric stream throws
		// NumberFormatException after the lists above already received this node's values.
		serverNodeInfo.getUserSetStream().add(Integer.valueOf(attributes.getValue("stream")));
	}
}
