/*
 * Shows a connection indicator panel in an activity. The constructor inflates a ViewStub from the
 * activity's layout and slides the panel in. After that, the status codes from Constants pick the
 * icon, and the message is shown only for the critical state. If the stub is absent, a flag makes
 * every panel method return at once. checkConnection still works in that case because it uses only
 * the system connectivity service.
 */
package com.fenvorio.driver;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenvorio.driver2.R;

public class ConnectionStatus {
	View mStatusPanel = null;
	View tvStatusMessagePanel = null;
	ImageView		mStatusImage = null;
	boolean _panel_not_found=false;
	Activity _activity;


	public ConnectionStatus(Activity activity) {
		_activity = activity;
		// findViewById searches the activity's content view, so this constructor only finds the
		// stub once that view has been set.
		ViewStub _vs = (ViewStub) _activity.findViewById(R.id.stub_status);
		if(_vs==null){
			_panel_not_found=true;
			return; 
		}
		mStatusPanel = _vs.inflate();
		tvStatusMessagePanel = mStatusPanel.findViewById(R.id.tv_status_message);
		tvStatusMessagePanel.setVisibility(View.INVISIBLE);
		mStatusImage = (ImageView)mStatusPanel.findViewById(R.id.iv_status);
		
		showPanel(true);
		
	}
		

	public void showPanel(boolean show){
		if(_panel_not_found) return;
		mStatusPanel.startAnimation(AnimationUtils.loadAnimation(_activity, show ? R.anim.slide_in : R.anim.slide_out_top));
		mStatusPanel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	
	/**
	 * Changes views directly, so it must run on the UI thread; any code other than the three
	 * constants falls through the switch and leaves the panel unchanged.
	 */
	public void _updateConnectionStatus(int status){
		if(_panel_not_found)return;
		
		switch(status){
		case Constants.CONNECTION_STATUS_OK:
			mStatusImage.setImageResource(R.drawable.connection_ok);
			tvStatusMessagePanel.setVisibility(View.INVISIBLE);
			break;
		case Constants.CONNECTION_STATUS_WARNING:
			mStatusImage.setImageResource(R.drawable.connection_warning);
			tvStatusMessagePanel.setVisibility(View.INVISIBLE);
			break;
		case Constants.CONNECTION_STATUS_CRITICAL:
			mStatusImage.setImageResource(R.drawable.connection_critical);
			tvStatusMessagePanel.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	
	public void updateConnectionStatus(final int status){
		if(_panel_not_found)return;
		// Posts the change to the UI thread so that background callers can report status; the
		// check above skips the post when there is no panel.
		_activity.runOnUiThread(new Runnable() {
			 
            public void run() {
            	_updateConnectionStatus(status);
            }
        });
	}
	
	
	
	
	
	public boolean checkConnection(Context cont){
		
		ConnectivityManager connectivityManager = ((ConnectivityManager)cont.getSystemService(Context.CONNECTIVITY_SERVICE));
        
		NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
         
        Boolean mobNet = false;
         
         // A null active network means no connection; otherwise the network must be both available
         // and connected to return true.
         if (mobNetInfo != null) {
            if (mobNetInfo.isAvailable() && mobNetInfo.isConnected()) {
                   mobNet = true;
            }
        }
         
        return 		mobNet;
	}
	
	


}
