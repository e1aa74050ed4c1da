/*
 * Renders future orders as rows that show the order time, the from and to addresses, and a cancel
 * marker. The time comes from the item's date in seconds, turned into a Date and formatted with
 * TFutureJob._server_date_time_format. Views are inflated only when no recycled row is given, and
 * their widgets are cached in an IRef holder in the view tag.
 */
package com.fenvorio.driver.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvorio.driver.Types.TFutureItem;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver2.R;

import java.util.Date;
import java.util.List;

public class DriverFutureAdapter extends ArrayAdapter<TFutureItem> {
    /**
     * This is the same list instance given to the superclass, so changes made through the adapter
     * are seen by getView.
     */
    List<TFutureItem> _future_items;

    private final LayoutInflater _inflater;
    private static final String LogKey = "driverfutureadapter";

    public DriverFutureAdapter(Context context, int textViewResourceId, List<TFutureItem> objects) {
        super(context, textViewResourceId, objects);
        _future_items = objects;

        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs on every row bind, which runs often while the list scrolls.
        Log.i(LogKey, "getview ");
        View _v = convertView;

        IRef _irf;
        if (_v == null) {

            _v = _inflater.inflate(R.layout.orders_future_list_item, null, true);
            _irf = new IRef();
            _irf.date = (TextView) _v.findViewById(R.id.tv_date);
            _irf.address_from = (TextView) _v.findViewById(R.id.tv_address_from);
            _irf.address_to = (TextView) _v.findViewById(R.id.tv_address_to);
            _irf.canceled = (ImageButton) _v.findViewById(R.id.tv_canceled);
            _v.setTag(_irf);
        } else {
            _irf = (IRef) _v.getTag();
        }

        TFutureItem _chi = _future_items.get(position);

        // item date is in seconds
        Date _d = new Date();
        // Seconds become milliseconds in long arithmetic: 1,500,000,000 s gives 1,500,000,000,000
        // ms, well above the int maximum of 2,147,483,647.
        _d.setTime(_chi.date * 1000L);
        String _sc_date = TFutureJob._server_date_time_format.format(_d);

        _irf.date.setText(_sc_date);

        _irf.address_from.setText(_chi.from);
        _irf.address_to.setText(_chi.to);
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's marker.
        if (_chi.canceled)
            _irf.canceled.setVisibility(ImageButton.VISIBLE);
        else
            _irf.canceled.setVisibility(ImageButton.GONE);

        return _v;
    }

    /**
     * Holds the row's widgets so each bind reuses them instead of looking them up again.
     */
    private class IRef {
        TextView date;
        TextView address_from;
        TextView address_to;
        ImageButton canceled;
    }
}
