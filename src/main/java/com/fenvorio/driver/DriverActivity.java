/*
 * Base activity for the driver screens. It registers itself with the application singleton and
 * receives DriverServerInterface and location-helper callbacks. Each callback is logged and its
 * Bundle passed to an empty protected hook that subclasses override. The lifecycle drives the
 * shared work: onStart adds a repeating order-check schedule and, when logged in, starts the
 * location helper; onStop removes the schedule and stops the helper. Each scheduled run queues
 * ACTION_CHECK_ORDER tasks carrying a DriverServerHandler built for this activity.
 */
package com.fenvorio.driver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fenvorio.driver.Scheduler.DriverSchedulerCallback;
import com.fenvorio.driver.Services.ServiceLocationUpdaterHelper;
import com.fenvorio.driver.Types.TClient;

public class DriverActivity extends Activity implements DriverServerInterface ,ServiceLocationUpdaterHelper.ISLUH{
	DriverApplication _dapp;
	/**
	 * Created in onCreate with this activity as its target, and passed to every DriverTask that
	 * _check_orders queues.
	 */
	DriverServerHandler _handler;
	ServiceLocationUpdaterHelper _sluh;
	private static final  String LogKey ="DriverActivity";
	
	@Override 
	protected void onStop(){
		super.onStop();
		Log.d(LogKey, "onStop()");
		isStop = true;
		// Pairs with the add in onStart, so a stopped activity queues no order checks.
		_dapp.removeSchedule(_check_orders);
		// _sluh stays null if no start happened while logged in.
		if(_sluh!=null) _sluh.onStop();
	}
	
	/**
	 * Set false by onStart and true again by onStop, so the schedule and location setup in
	 * onStart run once per start.
	 */
	boolean isStop = true;
	@Override 
	protected void onStart(){
		super.onStart();
		Log.d(LogKey, "onStart()");
		if(isStop){
			isStop = false;
			_dapp.addSchedule(Constants.SCHEDULE_ADD_REQUEST, _check_orders);
			if( DriverApplication.isLoggedIn()){
				// The helper is built once and reused by later starts; if login happens after
				// onStart, it is not started until the next stop and start.
				if(_sluh==null) _sluh = new ServiceLocationUpdaterHelper(this,this);
				_sluh.onStart();
			}
			
		}
	}
	
	/**
	 * _dapp must be set here because onStart and onStop use it without a null check, and Android
	 * calls onCreate before either of them.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		_dapp = DriverApplication.getInstance();
		_dapp.setCurrentActivity(this);
		_handler = new DriverServerHandler(this);
		
	}
	
	/**
	 * These hooks are empty defaults; subclasses override only the ones they need, and each hook
	 * receives the callback's Bundle unchanged.
	 */
	protected void onLogin(Bundle data){
		
	}
	protected void onLoginError(Bundle data){
		
	}
	
	protected void onLoadData(Bundle data){
		
	}

	protected void onCloseOrder(Bundle data){
		
	}
	protected void onSendStatus(Bundle data){
		
	}
	protected void onCheckOrder(Bundle data){
		
	}
	protected void onConfirmOrder(Bundle data){
		
	}
	
	protected void onConfirmTrip(Bundle data){
		
	}
	
	protected void onBeginTrip(Bundle data){
		
	}

	protected void onCancelBid(Bundle data){
		
	}
	protected void onCancelOrder(Bundle data){
		
	}
	protected void onSubmitQuotation(Bundle data){
		
	}
	protected void onSendPosition(Bundle data){
		
	}
	protected void onGetCustomerPosition(Bundle data){
		
	}
	
	protected void onGetMoney(Bundle data){
		
	}
	protected void onSearchClients(Bundle data){
		
	}
	protected void onLogout(Bundle data){
		
	}
	
	protected void onLocationUpdated(){
		
	}

	protected void onDeviceAdd(Bundle data){
		
	}

	
	@Override
	public void onDriverLoggedIn(Bundle data) {
		Log.d(LogKey, "onDriverLoggedIn() default function.");
		if(data.getBoolean("error")){
			onLoginError(data);
		} else if(data.containsKey("driver_id")){
			_dapp.getDriver().driver_id = Long.parseLong( data.getString("driver_id"));
			onLogin(data);
		}
	}
	@Override
	public void onDriverLoadData(Bundle data) {
		Log.d(LogKey, "onDriverLoadData() dummy redirect function.");
		onLoadData(data);
		
	}
	@Override
	public void onDriverCloseOrder(Bundle data) {
		Log.d(LogKey, "onDriverCloseOrder() dummy redirect function.");
		onCloseOrder(data);
		
	}
	@Override
	public void onDriverSendStatus(Bundle data) {
		Log.d(LogKey, "onDriverSendStatus() dummy redirect function.");
		onSendStatus(data);
	}
	@Override
	public void onDriverCheckOrder(Bundle data) {
		Log.d(LogKey, "onDriverCheckOrder() dummy redirect function.");
		onCheckOrder(data);
	}
	@Override
	public void onDriverCancelOrder(Bundle data) {
		Log.d(LogKey, "onDriverCancelOrder() dummy redirect function.");
		onCancelOrder(data);
	}
	@Override
	public void onDriverSubmitQuotation(Bundle data) {
		Log.d(LogKey, "onDriverSubmitQuotation() dummy redirect function.");
		onSubmitQuotation(data);
		
	}
	@Override
	public void onDriverSendPosition(Bundle data) {
		Log.d(LogKey, "onDriverSendPosition() dummy redirect function.");
		onSendPosition(data);
		
	}
	@Override
	public void onDriverSearchClients(Bundle data) {
		Log.d(LogKey, "onDriverSearchClients() dummy redirect function.");
		onSearchClients(data);
		
	}
	@Override
	public void onDriverLogout(Bundle data) {
		Log.d(LogKey, "onDriverLogout() dummy function.");
		onLogout(data);
		
		
	}
	@Override
	public void onDriverConfirmOrder(Bundle data) {
		Log.d(LogKey, "onDriverConfirmOrder() dummy redirect function.");
		onConfirmOrder(data);
		
	}
	
	@Override
	public void onDriverConfirmTrip(Bundle data) {
		Log.d(LogKey, "onDriverConfirmTrip() dummy redirect function.");
		onConfirmTrip(data);
		
	}
	
	@Override
	public void onDriverBeginTrip(Bundle data) {
		Log.d(LogKey, "onDriverBeginTrip() dummy redirect function.");
		onBeginTrip(data);
		
	}

	@Override
	public void onDriverCancelBid(Bundle data) {
		Log.d(LogKey, "onDriverCancelBid() dummy redirect function.");
		onCancelBid(data);
		
	}

	@Override
	public void onDriverGetMoney(Bundle data) {
		Log.d(LogKey, "onDriverGetMoney() dummy redirect function.");
		onGetMoney(data);
	}
	
	@Override
	public void onDriverGetCustomerPosition(Bundle data) {
		Log.d(LogKey, "onDriverGetCustomerPosition() dummy redirect function.");
		onGetCustomerPosition(data);
		
	}
	
	@Override
	public void onGPSLocationUpdated(){
		onLocationUpdated();		
	}
	
	@Override
	public void onSVC_UpdatePosition(){
		onLocationUpdated();		
	}
	
	@Override
	public void onDriverDeviceAdd(Bundle data) {
		Log.d(LogKey, "onDriverDeviceAdd() dummy redirect function.");
		onDeviceAdd( data);
	}
	
	/**
	 * Queues ACTION_CHECK_ORDER requests through _handler each time the schedule fires.
	 */
	DriverSchedulerCallback _check_orders = new DriverSchedulerCallback(){
		
		@Override
		protected void doSchedule() {
			// without a current order, check every waiting client's order instead
			if(_dapp._current_order==null || !DriverApplication.isLoggedIn()){
				// Holds the lock on _clients for the whole loop, so code that synchronizes on the
				// same map cannot change it mid-iteration.
				synchronized(_dapp._clients){
					for(TClient tc:_dapp._clients.values()){
						// Each waiting client whose status is below CLIENT_TRIP_STARTED gets one
						// task; with three clients of which two qualify, two tasks are queued.
						if(tc.isWaiting&& tc.status<TClient.CLIENT_TRIP_STARTED){
							Bundle  b = new Bundle();
							b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
							b.putString("order_id", Long.toString(tc.order_id));
							_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CHECK_ORDER, b));	
						}
					}
					
				}
			} else {
				// With a current order and a logged-in driver, only that order is checked, in a
				// single task.
				Bundle  b = new Bundle();
				b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
				b.putString("order_id", Long.toString(_dapp._current_order.order_id));
				_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CHECK_ORDER, b));
				
			}
		}//do schedule
	};//sched

}
