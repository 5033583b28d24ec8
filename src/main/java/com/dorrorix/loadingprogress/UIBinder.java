/*
 * Returns the UIService it was built with, so an in-process client can reach the service directly.
 */
package com.dorrorix.loadingprogress;

import android.os.Binder;

public class UIBinder extends Binder {

	private UIService mService = null;
	
	public UIBinder(UIService service)
	{
		mService = service;
	}
	
	public UIService getService()
	{
		return mService;
	}
}
