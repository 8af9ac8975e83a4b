/*
 * Works as a SAX handler in two steps. startElement fills a map from node to location name.
 * endDocument then appends one entry per node to the location list, so the lists line up only when
 * parsing reaches the end.
 */
package com.telvelia.viewer;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a VAST server's answer to QryLocs: a Location element per recorded node, e.g.
 * <Locations><Location name="rec_cam1" node="cam1"/></Locations>, and gives each node of the
 * topology its playback location name, in node order (null for a node without one).
 */
public class QueryLocationXMLHandler extends DefaultHandler {
	private ServerNodeInfo serverNodeInfo;
	private HashMap<String, String> locations = new HashMap<String, String>();

	public QueryLocationXMLHandler(ServerNodeInfo serverNodeInfo) {
		this.serverNodeInfo = serverNodeInfo;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A node listed twice keeps its last name, and a Location without a node attribute is
		// stored under the key null.
		if (qName.equals("Location"))
			locations.put(attributes.getValue("node"), attributes.getValue("name"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endDocument() {
		for (Object node : serverNodeInfo.getName())
			serverNodeInfo.getLocName().add(locations.get(node));
	}
}
