/*
 * A SAX handler for a user-data XML string: process parses the string with this object as handler,
 * and startElement routes each element by its local name. user_data and car elements go to the
 * current driver's fromXML. client and cur_order elements that carry attributes become TClient
 * entries in the returned list, and a cur_order is also set as the current order.
 */
package com.fenvorio.driver.XMLParsers;

import android.util.Log;

import com.fenvorio.driver.DriverApplication;
import com.fenvorio.driver.Types.TClient;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseUserData extends DefaultHandler
{
    private static final String LogKey = "XMLParseDrivers";

    /**
     * Created anew by each process call; startElement adds to it, so parsing must start through
     * process.
     */
    List<TClient> _clients;

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {

		if (name.trim().equals( "user_data" ))
		{
			DriverApplication.getInstance().getDriver().fromXML( atts );
		}
        else if (name.trim().equals( "client" ))
        {
        	// An element without attributes makes no client.
        	if ( atts.getLength() > 0 )
        		_clients.add( new TClient( atts ) );
        } else if ( name.trim().equals( "cur_order" ) )
        {
        	if ( atts.getLength() > 0 ) {
        		TClient _tc = new TClient( atts );
        		_clients.add(_tc);
        		DriverApplication._instance.setCurrentOrder(_tc);
        	}
        }
        else if (name.trim().equals( "car" ))
        {
        	if ( atts.getLength() > 0 )
        		DriverApplication.getInstance().getDriver().fromXML( atts );
        }
        
    }

    public List<TClient> process(String data)
    {
        // A fresh list per call keeps earlier returned results separate from this parse.
        _clients = new LinkedList<TClient>();

        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // startElement matches on the local name, which only a namespace-aware parser reports
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // external entities are not needed, so they are turned off where supported
            try
            {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e) {}
            xr.setContentHandler(this);

            InputSource _inputsource = new InputSource(new StringReader(data));
            xr.parse(_inputsource);

        }catch(Exception e){
            Log.d(LogKey, ">>>>> BEGIN STACK TRACE <<<<<");
            e.printStackTrace();
            Log.d(LogKey, ">>>>> END STACK TRACE <<<<<");
        }

        return _clients;
    }
}
