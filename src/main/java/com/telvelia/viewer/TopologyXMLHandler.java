package com.telvelia.viewer;

import org.xml.sax.helpers.DefaultHandler;

// SKELETON: to be written
public class TopologyXMLHandler extends DefaultHandler {
	public TopologyXMLHandler(ServerNodeInfo serverNodeInfo) {
	}
}
