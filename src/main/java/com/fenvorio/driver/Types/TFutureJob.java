/*
 * Keeps future orders grouped by day. Each TFutureItem is filed in a HashMap under its date
 * formatted as dd.MM.yyyy, newest additions first, with at most one entry per id within a day.
 * loadFuture fills the map from the current driver's future_table rows. getDates then returns the
 * day keys in calendar order, and getFutureItems returns one day's items sorted by date. The three
 * date formats are static but are created in the constructor, so all instances share them, and a
 * TFutureJob must be constructed before addToFuture or the comparators are used.
 */
package com.fenvorio.driver.Types;

import android.database.Cursor;
import android.util.Log;

import com.fenvorio.driver.DB.HistoryDB;
import com.fenvorio.driver.DriverApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TFutureJob{
	public static SimpleDateFormat _server_date_format;
	public static SimpleDateFormat _server_date_time_format;
	public static SimpleDateFormat _client_date_format;
	HashMap<String, List<TFutureItem>> _futurejob;
	List<TFutureItem> tFutureItemsField = new ArrayList<TFutureItem>();
	private static final String LogKey = "TFutureJob";
	
	public TFutureJob(){
		Log.d(LogKey, "TFutureJob.Constructor()");
		_futurejob = new HashMap<String, List<TFutureItem>>();
		_server_date_format = new SimpleDateFormat("dd.MM.yyyy");
		_server_date_time_format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		_client_date_format = new SimpleDateFormat("MMMMM dd,yyyy");
	}

	DatesSort _dcmp = new DatesSort();
	FutureDatesSort _fcmp = new FutureDatesSort();

	/**
	 * Day keys are parsed back to dates because dd.MM.yyyy strings do not sort in time order as
	 * plain text. A key that fails to parse compares equal to anything.
	 */
	class DatesSort implements Comparator<String>{
		@Override
		public int compare(String lhs, String rhs) {
			int _rc = 0;
			try{
				Date _lhs = _server_date_format.parse(lhs);
				Date _rhs = _server_date_format.parse(rhs);
				
				_rc = _lhs.compareTo(_rhs);
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			return _rc;
		}
	}
	
	/**
	 * Compares the raw date values. Both sides use the same scale, so ordering needs no conversion
	 * to milliseconds.
	 */
	class FutureDatesSort implements Comparator<TFutureItem>{
		@Override
		public int compare(TFutureItem lhs, TFutureItem rhs) {
			
			int _rc = 0;
			try{
				Date _lhs = new Date(lhs.date);
				Date _rhs = new Date(rhs.date);
				
				_rc = _lhs.compareTo(_rhs);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return _rc;
		}
	}
	
	public List<String> getDates(){
		Log.d(LogKey, "TFutureJob.getDates()");
		List<String> _unsorted_dates = new LinkedList<String>(_futurejob.keySet());
		
		Collections.sort(_unsorted_dates, _dcmp);
		
		return _unsorted_dates;
	}

	/**
	 * Returns null for an empty map, an unknown day or an empty list. Otherwise it sorts that
	 * day's stored list in place by ascending date and returns that list itself, not a copy.
	 */
	public List<TFutureItem> getFutureItems(String date){
		List<TFutureItem> _items = null;
		
		if (_futurejob.size() > 0){
			_items = _futurejob.get(date);
			
			if (_items != null){
				if (_items.size() > 0){
					Collections.sort(_items, _fcmp);
				}
				else{
					_items = null;
				}
			}
		}
		return _items;
	}
	
	/**
	 * Each list is emptied before the map is dropped, so lists already returned by getFutureItems
	 * become empty too.
	 */
	public void clear(){
		List<TFutureItem> _lthi;

		for (Iterator<List<TFutureItem>> iterator = _futurejob.values().iterator(); iterator
				.hasNext();) {
			_lthi = iterator.next();
			_lthi.clear();
		}
			
		_futurejob.clear();
	}
	
	private void removeUpdatedDateItem(){
		for (int i = 0; i < _futurejob.size(); i++){
		}
	}
	
	/**
	 * Scratch reference that addToFuture reuses for the current day's list.
	 */
	private List<TFutureItem> _entries;
	
	/**
	 * Converts date from seconds to milliseconds, so 86400 becomes 86400000. The day string used
	 * as the key is formatted in the default time zone.
	 */
	public void addToFuture(TFutureItem	_item){
		
		Log.d(LogKey, "TFutureJob.addToFutureItem() : _item.date = " + _item.date);
		
		try{
			Date _d = new Date();
			
			_d.setTime(_item.date * 1000L);

			String _sc_date = TFutureJob._server_date_format.format(_d);
			
			_entries = _futurejob.get(_sc_date);
			
			if (_entries == null){
				_entries = new LinkedList<TFutureItem>();
				_futurejob.put(_sc_date, _entries);
			}
			
			// The new item goes first, so the i = 0 pass of the loop below removes any later match
			// and keeps the new one. Duplicates are looked for only within this day's list.
			_entries.add(0, _item);
			
			// drop older entries with the same id
			for (int i = 0; i < _entries.size(); i++) {
				for (int j = 0;j < _entries.size(); j++) 
					if (_entries.get(j).id == _entries.get(i).id && j!=i) {
						_entries.remove(j);
					}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins every id across all days with commas, giving for example "12,7,30". The order follows
	 * HashMap iteration, and an empty map gives "".
	 */
	public String getFutureIds(){
		String _result = "";
		if (_futurejob == null){
			_result = "";
		}
		else{
			if (_futurejob.size() == 0){
				_result = "";
			}
			else {
				Log.d(LogKey, "getFutureIds(); < ---------------------------------------------------------------");
				boolean _first = true;
				
				for (List<TFutureItem> _thl : _futurejob.values()) {
					for (TFutureItem _thi : _thl) {
						if (_first == true) {
							_result += Long.toString(_thi.id);
							_first = false;
						} else {
							_result += "," + _thi.id;
						}
					}
				}
				Log.d(LogKey, "getFutureIds(); < ---------------------------------------------------------------" + _result);
			}
		}
		return _result;
	}
	
	/**
	 * Rows are filtered by the current driver's id and read newest date first. Because addToFuture
	 * inserts at the front, each day's list ends up oldest first. Items come through the cursor
	 * constructor, which does not write back to the table.
	 */
	public void loadFuture(){
		Log.d(LogKey, "loadFuture(); < ---------------------------------------------------------------");
		HistoryDB.open();

		Cursor _c = HistoryDB.db.query("future_table", null,
				TFutureItem.FIELD_D_ID + " = ?",
				new String[] { Long.toString(DriverApplication._instance._driver.driver_id) }, null, null,
				TFutureItem.FIELD_DATE + " desc");

		_c.moveToFirst();
		DriverApplication._instance.clearFutureJobs();

		while (_c.isAfterLast() == false) {
			addToFuture(new TFutureItem(_c));
			_c.moveToNext();
		}

		_c.close();
		HistoryDB.close();
	}
}
