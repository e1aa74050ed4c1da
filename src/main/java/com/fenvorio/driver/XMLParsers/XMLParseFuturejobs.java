/*
 * SAX handler for the future trips reply. startDocument empties the application's future job list.
 * Then each item element that carries attributes adds one TFutureItem built from them, so after a
 * parse the list holds exactly the reply's items.
 */
package com.fenvorio.driver.XMLParsers;

import com.fenvorio.driver.DriverApplication;
import com.fenvorio.driver.Types.TFutureItem;

import org.xml.sax.Attributes;

/**
 * Parses a get_latest_future_trips reply, the driver's whole list: it replaces the application's
 * future jobs, each item element becoming one.
 */
public class XMLParseFuturejobs extends XMLParseUserData
{
	@Override
	public void startDocument() {
		DriverApplication.getInstance().clearFutureJobs();
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// Elements are matched by their trimmed local name; an item with no attributes is skipped.
		if (name.trim().equals( "item" ) && atts.getLength() > 0)
			DriverApplication.addToFutureJobs( new TFutureItem( atts ) );
	}
}
