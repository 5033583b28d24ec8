/*
 * Keeps one shared Resources object and package name, set by init, and turns resource names into
 * ids for every view constructor through the shared instance.
 */
package com.dorrorix.loadingprogress;

import android.content.Context;
import android.content.res.Resources;

/**
 * Finds the library's layouts and view ids by name in the resources of the app that bundles it,
 * so the views need no generated R. KnLoadingProgress.RegisterReceiver calls init before any view
 * is built.
 */
public class ResUtils {

	private static ResUtils mInstance = null;
	private Resources mResources = null;
	private String mPackageName = null;
	
	public static ResUtils getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ResUtils();
		}
		return mInstance;
	}
	
	public void init(Context context)
	{
		// Until this runs, both fields are null and both lookups throw a NullPointerException.
		mResources = context.getResources();
		mPackageName = context.getPackageName();
	}
	
	public int getLayoutId(String name)
	{
		// getIdentifier returns 0 for a name the app does not contain, and the views then fail
		// when they inflate or search with that 0.
		return mResources.getIdentifier(name, "layout", mPackageName);
	}
	
	public int getId(String name)
	{
		return mResources.getIdentifier(name, "id", mPackageName);
	}
}
