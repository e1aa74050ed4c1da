package com.fenvorio.driver.XMLParsers;

import com.fenvorio.driver.DriverApplication;
import com.fenvorio.driver.Types.TFutureItem;

import org.xml.sax.Attributes;

/**
 * Parses a get_latest_future_trips reply: each item element becomes a future job of the
 * application.
 */
public class XMLParseFuturejobs extends XMLParseUserData
{
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		if (name.trim().equals( "item" ) && atts.getLength() > 0)
			DriverApplication.addToFutureJobs( new TFutureItem( atts ) );
	}
}
