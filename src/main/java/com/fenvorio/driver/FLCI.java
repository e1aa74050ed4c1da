/*
 * Maps server message codes to string resource ids; the constructor registers itself as the shared
 * instance and fills in three entries.
 */
package com.fenvorio.driver;

import com.fenvorio.driver2.R;

import java.util.HashMap;

public class FLCI {
	public static FLCI	_instance = null;
	public HashMap<String, Integer>	_entries = null;
	
	public FLCI() {
		 _instance = this;
		 _entries = new HashMap<String, Integer>();
		 _entries.put("YOU_ARE_ALREADY_LOGGED_INTO_THE_SYSTEM", R.string.YOU_ARE_ALREADY_LOGGED_INTO_THE_SYSTEM);
		 _entries.put("DRIVER_NOT_FOUND", R.string.DRIVER_NOT_FOUND);
		 _entries.put("SUSPEND", R.string.SUSPEND);
	}
}
