/*
 * Shows a list of date strings and replaces the row whose text equals today's or yesterday's date,
 * formatted with THistory._client_date_format, with the localized "today" or "yesterday" label.
 * Each row keeps its TextView and raw date in an IRef holder stored as the view tag, so recycled
 * rows skip findViewById.
 */
package com.fenvorio.driver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvorio.driver.Types.THistory;
import com.fenvorio.driver2.R;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DriverDatesAdapter extends ArrayAdapter<String>
{
	Context _ctx;
	List<String> _dates;
	private final LayoutInflater _inflater;
	
	/**
	 * Both days are fixed once in the constructor, so the labels refer to the day the adapter was
	 * built.
	 */
	Date _today, _yesterday;
	Calendar _c;
	
	public DriverDatesAdapter( Context context, int textViewResourceId, List<String> objects )
	{
		super(context, textViewResourceId, objects);
		_ctx = context;
		// Private copy of the dates as built; getView reads the superclass list, which later
		// add/remove calls on the adapter change.
		_dates = new LinkedList<String>(objects);
		
		_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_c = Calendar.getInstance();
		_today = _c.getTime();
		// Calendar.add steps back across month and year boundaries, so the first day of a month
		// yields the last day of the previous month.
		_c.add( Calendar.DATE, -1 );
		_yesterday = _c.getTime();
		
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View _v = convertView;
		
		IRef _irf;
		if ( _v == null )
		{
			_v = _inflater.inflate( R.layout.history_date_list_item,null,true);
			_irf = new IRef();
			_irf.tv_date = (TextView)_v.findViewById ( R.id.tv_date );
			_v.setTag( _irf );
		}
		else 
		{ 
			_irf = (IRef) _v.getTag( ); 
		}
		
		String _s_date = getItem(position);
		
		// The raw string is stored before it may be swapped for a label, so code reading the tag
		// gets the real date.
		_irf.s_date = _s_date;
		
		// Matching is exact string equality, so items must use exactly the text that
		// _client_date_format produces.
		if ( THistory._client_date_format.format(_today).equals( _s_date ) )
			_s_date = _ctx.getString( R.string.s_today );
		else if  ( THistory._client_date_format.format(_yesterday).equals( _s_date ) )
			_s_date = _ctx.getString( R.string.s_yesterday );
		
		_irf.tv_date.setText( _s_date );
		
		return _v;
	}
	
	public class IRef
	{
		TextView tv_date;
		
		public String s_date;
	}
	
}
