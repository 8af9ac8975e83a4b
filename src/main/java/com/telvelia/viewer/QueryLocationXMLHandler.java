package com.telvelia.viewer;

import org.xml.sax.helpers.DefaultHandler;

// SKELETON: to be written
public class QueryLocationXMLHandler extends DefaultHandler {
	public QueryLocationXMLHandler(ServerNodeInfo serverNodeInfo) {
	}
}
