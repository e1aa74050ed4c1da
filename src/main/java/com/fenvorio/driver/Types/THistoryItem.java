/*
 * Represents one past order and moves it between two sources. One is a server XML element, whose
 * attributes fill the fields before the record is inserted into history_table. The other is a
 * history_table row read back through a Cursor. The FIELD_ constants name the columns on both
 * paths, so renaming a column means changing its constant to keep writes and reads aligned. The
 * no-argument constructor sets empty strings, false and 0.0, which the XML constructor keeps for
 * any absent attribute.
 */
package com.fenvorio.driver.Types;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvorio.driver.DB.HistoryDB;
import com.fenvorio.driver.DriverApplication;

import org.xml.sax.Attributes;

public class THistoryItem 
{
	public long id;
	public String date;
	public String from;
	public String to;
	public String fname;
	public String sname;
	public String cphone;
	public boolean canceled;
	public double from_x;
	public double from_y;
	public double to_x;
	public double to_y;

	public static final String FIELD_ID = "id";
	public static final String FIELD_D_ID  = "driver_id";
	public static final String FIELD_FROM = "from_place";
	public static final String FIELD_TO = "to_place";
	public static final String FIELD_DATE = "ordertime";
	public static final String FIELD_FNAME = "fname";
	public static final String FIELD_SNAME = "sname";
	public static final String FIELD_CPHONE = "cphone";
	public static final String FIELD_CANCELED = "canceled";
	public static final String FIELD_FROM_X = "from_x";
	public static final String FIELD_FROM_Y = "from_y";
	public static final String FIELD_TO_X = "to_x";
	public static final String FIELD_TO_Y = "to_y";
	
	public THistoryItem( final Attributes _attrs )
	{
		// Defaults go first so that absent attributes leave empty strings rather than null.
		this();
		
		TAddress _ta = new TAddress();
		
		String _s = _attrs.getValue("id");
		if (_s != null)
			id = Long.parseLong( new String( _s ) );
		_s = _attrs.getValue("from_place");
		if (_s != null)
			// addresses containing '*' are structured and parsed by TAddress
			if (_s.contains("*"))
			{
				// The same TAddress object is reused for to_place; the three fields read after
				// parse are joined with ", " separators.
				_ta.parse( _s );
				from = new String( _ta.street_number + ", " + _ta.street_name + ", " + _ta.locality );
			}
			else
				from = new String( _s );
		_s = _attrs.getValue("to_place");
		if (_s != null)
			if (_s.contains("*"))
			{
				_ta.parse( _s );
				to = new String( _ta.street_number + ", " + _ta.street_name + ", " + _ta.locality );
			}
			else
				to = new String( _s );
		_s = _attrs.getValue("ordertime");
		if (_s != null)
			date = new String( _s );
		_s = _attrs.getValue("fname");
		if (_s != null)
			fname = new String( _s );
		_s = _attrs.getValue("sname");
		if (_s != null)
			sname = new String( _s );
		_s = _attrs.getValue("cphone");
		if (_s != null)
			cphone = new String( _s );
		_s = _attrs.getValue("canceled");
		if (_s != null)
		{
			// parseBoolean accepts "true" in any case, and the check below also maps "1" to true,
			// so "1" and "TRUE" mark the order canceled while "0" or "yes" do not.
			canceled = Boolean.parseBoolean(_s);			
			if (_s.equals("1"))
				canceled = true;
		}
			
		// One try covers all four coordinates, so a bad from_x such as "abc" also skips from_y,
		// to_x and to_y, leaving them at 0.0 even if their values are valid.
		try
		{
			_s = _attrs.getValue("from_x");
			if (_s != null)
				from_x = Double.parseDouble( _s );
			_s = _attrs.getValue("from_y");
			if (_s != null)
				from_y = Double.parseDouble( _s );
			_s = _attrs.getValue("to_x");
			if (_s != null)
				to_x = Double.parseDouble( _s );
			_s = _attrs.getValue("to_y");
			if (_s != null)
				to_y = Double.parseDouble( _s );
		}
		catch (Exception e)
		{}
		
		// Every XML-built item is written to the database as a side effect of being constructed.
		toDatabase();
	}
	
	public THistoryItem()
	{
		date = "";
		from = "";
		to = "";
		fname = "";
		sname = "";
		cphone = "";
		canceled = false;
		from_x = 0.0;
		from_y = 0.0;
		to_x = 0.0;
		to_y = 0.0;
	}
		
	/**
	 * This constructor does not call this(), so every field comes from the row. The cursor must
	 * hold all twelve columns read below, because getColumnIndex returns -1 for a missing column;
	 * driver_id is not read.
	 */
	public THistoryItem(Cursor c)
	{
		int _id_field_idx = c.getColumnIndex(THistoryItem.FIELD_ID);
		int _from_field_idx = c.getColumnIndex(THistoryItem.FIELD_FROM);
		int _to_field_idx = c.getColumnIndex(THistoryItem.FIELD_TO);
		int _date_field_idx = c.getColumnIndex(THistoryItem.FIELD_DATE);
		int _fname_field_idx = c.getColumnIndex(THistoryItem.FIELD_FNAME);
		int _sname_field_idx = c.getColumnIndex(THistoryItem.FIELD_SNAME);
		int _cphone_field_idx = c.getColumnIndex(THistoryItem.FIELD_CPHONE);
		int _canceled_field_idx = c.getColumnIndex(THistoryItem.FIELD_CANCELED);
		int _from_x_idx = c.getColumnIndex(THistoryItem.FIELD_FROM_X);
		int _from_y_idx = c.getColumnIndex(THistoryItem.FIELD_FROM_Y);
		int _to_x_idx = c.getColumnIndex(THistoryItem.FIELD_TO_X);
		int _to_y_idx = c.getColumnIndex(THistoryItem.FIELD_TO_Y);
		id = c.getLong(_id_field_idx);
		from = c.getString(_from_field_idx);
		to = c.getString(_to_field_idx);
		date = c.getString(_date_field_idx);
		sname = c.getString(_sname_field_idx);
		fname = c.getString(_fname_field_idx);
		cphone = c.getString(_cphone_field_idx);
		// This matches toDatabase, which stores canceled as 1 or 0.
		canceled = c.getInt(_canceled_field_idx) == 1;
		from_x = c.getDouble(_from_x_idx);
		from_y = c.getDouble(_from_y_idx);
		to_x = c.getDouble(_to_x_idx);
		to_y = c.getDouble(_to_y_idx);
	}
	
	private void toDatabase()
	{
		try
		{
			HistoryDB.open();
			ContentValues _db_vals = new ContentValues();
			_db_vals.put(FIELD_ID, id);
			// The row is tagged with the current driver's id, which is the column loadHistory
			// filters on.
			_db_vals.put(FIELD_D_ID, DriverApplication.getInstance()._driver.driver_id);
			_db_vals.put("'" + FIELD_FROM + "'", from);
			_db_vals.put("'" + FIELD_TO + "'", to);
			_db_vals.put(FIELD_DATE, date);
			_db_vals.put(FIELD_FNAME, fname);
			_db_vals.put(FIELD_SNAME, sname);
			_db_vals.put(FIELD_CPHONE, cphone);
			_db_vals.put(FIELD_CANCELED, canceled ? 1 : 0);
			_db_vals.put(FIELD_FROM_X, from_x);
			_db_vals.put(FIELD_FROM_Y, from_y);
			_db_vals.put(FIELD_TO_X, to_x);
			_db_vals.put(FIELD_TO_Y, to_y);
			// SQLiteDatabase.insert signals a failed insert by returning -1 instead of throwing,
			// and that result is not checked here.
			HistoryDB.db.insert("history_table", null, _db_vals);
			// Reached only when no step above threw; the empty catch swallows any exception, so
			// callers cannot tell whether the row was saved.
			HistoryDB.close();
		}
		catch( Exception e )
		{
		}
	}
}
