/*
 * Renders past orders as rows with the client name, the from and to addresses, and a marker that
 * appears only for canceled orders. Views are recycled, and their widgets are cached in an IRef
 * holder kept in the view tag. Rows are read straight from the list passed to the constructor,
 * which is also the superclass's list.
 */
package com.fenvorio.driver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvorio.driver.Types.THistoryItem;
import com.fenvorio.driver2.R;

import java.util.List;

public class DriverHistoryAdapter extends ArrayAdapter<THistoryItem> {
    List<THistoryItem> _history_items;

    private final LayoutInflater _inflater;

    public DriverHistoryAdapter(Context context, int textViewResourceId, List<THistoryItem> objects) {
        super(context, textViewResourceId, objects);
        _history_items = objects;

        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _v = convertView;

        IRef _irf;
        if (_v == null) {
            _v = _inflater.inflate(R.layout.orders_history_list_item, null, true);
            _irf = new IRef();
            _irf.name = (TextView) _v.findViewById(R.id.tv_name);
            _irf.address_from = (TextView) _v.findViewById(R.id.tv_address_from);
            _irf.address_to = (TextView) _v.findViewById(R.id.tv_address_to);
            _irf.canceled = (ImageButton) _v.findViewById(R.id.tv_canceled);
            _v.setTag(_irf);
        } else {
            _irf = (IRef) _v.getTag();
        }

        THistoryItem _chi = _history_items.get(position);

        // The surname comes first and is joined to the first name by one space; a null part is
        // printed as "null" by string concatenation.
        _irf.name.setText(_chi.sname + " " + _chi.fname);

        _irf.address_from.setText(_chi.from);
        _irf.address_to.setText(_chi.to);
        // Both branches set visibility because recycled rows keep the state of the item they
        // showed before.
        if (_chi.canceled)
            _irf.canceled.setVisibility(ImageButton.VISIBLE);
        else
            _irf.canceled.setVisibility(ImageButton.GONE);

        return _v;
    }

    /**
     * Caches the four row widgets found at inflation.
     */
    private class IRef {
        TextView name;
        TextView address_from;
        TextView address_to;
        ImageButton canceled;
    }
}
