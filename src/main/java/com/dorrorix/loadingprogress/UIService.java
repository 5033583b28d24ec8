/*
 * Each bind returns a new UIBinder holding this instance, and the service does no other work.
 */
package com.dorrorix.loadingprogress;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that KnLoadingProgress.startService binds; its binder hands the service back.
 */
public class UIService extends Service {

	@Override
	public IBinder onBind(Intent intent)
	{
		return new UIBinder(this);
	}
}
