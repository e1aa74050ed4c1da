/*
 * Groups history items into per-day lists keyed by a formatted day string, so a screen can ask for
 * the day labels and then for each day's items. addHistoryItem turns an item's seconds timestamp
 * into that key, and getDates orders the keys newest day first by parsing them back with the same
 * format. loadHistory refills the map from history_table for the current driver, and getHistoryIds
 * joins every stored id. The three formats are static and are reassigned by each constructor, so
 * an instance must exist before DatesSort or the static formats are used.
 */
package com.fenvorio.driver.Types;

import android.database.Cursor;
import android.util.Log;

import com.fenvorio.driver.DB.HistoryDB;
import com.fenvorio.driver.DriverApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class THistory 
{
	private static final String LogKey = "THistory";
	public static SimpleDateFormat _server_date_format;
	public static SimpleDateFormat _server_date_time_format;
	public static SimpleDateFormat _client_date_format;
	DatesSort _dcmp = new DatesSort();
	
	/**
	 * Key is the day string made by _client_date_format; value is that day's items.
	 */
	HashMap<String,List<THistoryItem>> _history;
	
	public THistory()
	{
		Log.d(LogKey, "THistory.Constructor()");
		_history = new HashMap<String,List<THistoryItem>>();
		THistory._server_date_format = new SimpleDateFormat("dd.MM.yyyy");
		THistory._server_date_time_format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		THistory._client_date_format = new SimpleDateFormat("MMMMM dd,yyyy");
	}

	public List<String> getDates()
	{
		Log.d(LogKey, "THistory.getDates()");
		List<String> _unsorted_dates = new LinkedList<String>(_history.keySet());
		// The sort runs on a copy of the keys, and DatesSort orders them by parsed date rather
		// than alphabetically.
		Collections.sort( _unsorted_dates, _dcmp );
		return _unsorted_dates;
	}
	
	public List<THistoryItem> getHistoryItems( String date )
	{
		return _history.get(date);
	}
	
	public void addToHistory( THistoryItem _item )
	{
		addHistoryItem( _item );
	}
	
	public void addHistoryItem( THistoryItem _item )
	{
		Log.d(LogKey, "THistory.addHistoryItem() : _item.date = " + _item.date);
		try
		{
			// the item date is a Unix timestamp in seconds
			Date _d = new Date();
			_d.setTime( Long.parseLong( _item.date ) * 1000 );
			String _sc_date = THistory._client_date_format.format(_d);
			List<THistoryItem> _entries = _history.get(_sc_date);
			if (_entries == null)
			{
				_entries = new LinkedList<THistoryItem>();
				_history.put(_sc_date, _entries);
			}
			// Inserting at index 0 puts each later-added item ahead of the earlier ones for the
			// same day.
			_entries.add(0, _item);
		}
		catch (Exception e)
		{
			// A non-numeric date throws before any list is touched, so that item is dropped.
			e.printStackTrace();
		}
	}
	
    class DatesSort implements Comparator<String>
    {
    	@Override
    	public int compare(String o1, String o2)
    	{
    		int _result = 0;
    		try
    		{
	    		Date _d1 = THistory._client_date_format.parse(o1);
	    		Date _d2 = THistory._client_date_format.parse(o2);
	    		// The arguments are reversed so that the later day sorts first; a string that
	    		// fails to parse leaves 0, so the pair counts as equal.
	    		_result = _d2.compareTo(_d1);
    		}
    		catch (ParseException e)
    		{
    			e.printStackTrace();
    		}
    		return _result;
    	}
    }

	public void clear() 
	{
		for (List<THistoryItem> _lthi: _history.values())
			_lthi.clear();
		_history.clear();
	}

	public String getHistoryIds()
	{
		if (_history == null)
				return "";
		if (_history.size() == 0)
			return "";
		Log.d(LogKey, "getHistoryIds(); < ---------------------------------------------------------------");
		String _result = "";
		boolean _first = true;
		// HashMap iteration order is unspecified, so ids follow no day order; items 7 and 9 give
		// either "7,9" or "9,7".
		for (List<THistoryItem> _thl: _history.values())
			for (THistoryItem _thi: _thl)
				if (_first)
				{
					_result += Long.toString( _thi.id );
					_first = false;
				}
				else
					_result += "," + _thi.id;
		Log.d(LogKey, "getHistoryIds(); < ---------------------------------------------------------------" + _result);
		return _result;
	}

	public void loadHistory() 
	{
		Log.d(LogKey, "loadHistory(); < ---------------------------------------------------------------");
		HistoryDB.open();
		// Rows arrive in descending id order, and addHistoryItem prepends each one, so same-day
		// rows 5, 4, 3 end up in the list as [3, 4, 5].
		Cursor _c = HistoryDB.db.query("history_table", null, "driver_id = ?", new String[] { Long.toString(DriverApplication._instance._driver.driver_id) }, null, null, "id desc");
		_c.moveToFirst();
		DriverApplication._instance.clearHistory();
		while (!_c.isAfterLast())
		{
			addToHistory(new THistoryItem(_c));
			_c.moveToNext();
		};
		_c.close();
	}
}
