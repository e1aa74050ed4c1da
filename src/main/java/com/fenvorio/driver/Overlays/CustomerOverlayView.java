/*
 * Builds the info-window content for a map marker, showing one customer's name (first name plus
 * last-name initial), from and to places, distance, and an alarm icon for pre-orders. The
 * constructor inflates the layout once and wires the click listener. setClient must be called
 * before the window is shown, because getInfoContents returns that one shared view for every
 * marker, filled with whichever customer was set last. Returning null from getInfoWindow keeps the
 * map's default frame around the content.
 */
package com.fenvorio.driver.Overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver2.R;

public class CustomerOverlayView extends FrameLayout implements GoogleMap.InfoWindowAdapter {
	public TClient customer;
    TextView tv_customer_name;
    TextView tv_suburb_from;
    TextView tv_suburb_to;
    TextView tv_suburb_dist;
    ImageView tv_alarm;
    
    LinearLayout ll_holder;
    
	View _view;
	
	public CustomerOverlayView(Context context, View.OnClickListener _cb) {
        super(context);
		this.setPadding(0, 0, 0, 0);
        
        ll_holder = new LinearLayout(context);
        ll_holder.setVisibility(View.VISIBLE); 

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With ll_holder passed as root, inflate attaches the layout to the holder and returns the
        // holder itself, so _view is ll_holder and the findViewById calls search the inflated
        // children.
        _view = inflater.inflate(R.layout.customer_overlay_item, ll_holder);
        tv_customer_name = (TextView) _view.findViewById(R.id.tv_customer_name);
        tv_suburb_from = (TextView) _view.findViewById(R.id.tv_suburb_from);
        tv_suburb_to = (TextView) _view.findViewById(R.id.tv_suburb_to);
        tv_suburb_dist = (TextView) _view.findViewById(R.id.tv_suburb_dist);
        tv_alarm = (ImageView) _view.findViewById(R.id.tv_alarm);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gravity 0 sets no gravity flags, so the holder takes the frame's default top-start
        // position.
        params.gravity = 0;
       
        
        //connecting the popup window click listener
        _view.setOnClickListener(_cb);
        
        this.addView(ll_holder, params); 
	}

	public void setClient(TClient _customer, View v) {
		this.customer = _customer;
		ll_holder.setVisibility(View.VISIBLE);
		
		// Both this view and the optional v get the same id and carry the current customer as
		// their tag, so the same customer can be read from whichever of them is clicked.
		_view.setId(10000);
		_view.setTag(customer);
	    
    	if (customer.pre_order) {
    		tv_alarm.setVisibility(View.VISIBLE);
    	}
    	else {
    		tv_alarm.setVisibility(View.GONE);
    	}
		
		if (v != null) {
			v.setId(10000);
			v.setTag(customer);
		}
		
        if (customer.first_name != null && customer.last_name != null) {
        	// Only the first character of the last name is kept. For example, "Anna" and "Smith"
        	// give "Anna S". An empty last name gives "Anna " because Math.min(1, 0) is 0, which
        	// keeps substring in range.
        	tv_customer_name.setText(customer.first_name + " " + customer.last_name.substring(0, Math.min(1, customer.last_name.length())));
        }
        else
        	tv_customer_name.setText("");
        
        tv_suburb_from.setText(customer.from_place);
        tv_suburb_to.setText(customer.to_place);
        
        tv_suburb_dist.setText("Distance: " + customer.distance + " km");
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		return _view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

}
