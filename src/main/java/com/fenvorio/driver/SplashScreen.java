/*
 * Shows the splash layout, then after three seconds opens the login screen from a background
 * thread and finishes.
 */
package com.fenvorio.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvorio.driver2.R;

public class SplashScreen extends Activity {
        
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash_screen);
        
        Thread mSplashThread =  new Thread(){
            @Override
            public void run() {
                try {
                    // Nothing ever notifies this thread's monitor, so the wait acts as a 3000 ms
                    // pause. If it is interrupted, it ends early and the login screen still opens.
                    synchronized(this){
                            // Wait given period of time
                            wait(3000);
                    }
                }
                catch(InterruptedException ex){                    
                }
                
                Intent intent = new Intent(SplashScreen.this, DriverLogin.class);
            	startActivity(intent);
                
                finish();
            }
        };
        
        mSplashThread.start();

    }
}
