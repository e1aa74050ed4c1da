/*
 * SAX handler that turns each item element carrying attributes into a THistoryItem and adds it to
 * the application's history. Elements are matched by their trimmed local name, and this override
 * ignores every other element.
 */
package com.fenvorio.driver.XMLParsers;

import com.fenvorio.driver.DriverApplication;
import com.fenvorio.driver.Types.THistoryItem;

import org.xml.sax.Attributes;

/**
 * Parses a load_latest_history reply: each item element becomes a history item of the application.
 */
public class XMLParseHistory extends XMLParseUserData
{
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		if (name.trim().equals( "item" ) && atts.getLength() > 0)
			DriverApplication.addToHistory( new THistoryItem( atts ) );
	}
}
