/*
 * Shows and removes floating overlay windows over other apps through WindowManager: a progress bar
 * and several tip or choice dialogs, with at most one of each kept in a static field. Each kind
 * has four kinds of method. Show creates and adds its view once. Hide removes the view, sets a
 * volatile flag and starts a low-priority thread that waits for the app to be in front again.
 * Close removes the view and clears the flag and any saved content. Send methods pack a command
 * code and extras into an intent for this package's custom action. RegisterReceiver registers a
 * receiver for that action, so the broadcasts a Hide thread sends back have somewhere to land.
 * Button presses on the switch and resource dialogs pass the user's choice to native methods.
 */
package com.dorrorix.loadingprogress;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * All state is static, so every caller in the process shares the same views, flags and saved
 * values.
 */
public class KnLoadingProgress {

	/**
	 * Values for the "command" extra that the Send methods put into the broadcast intent; each
	 * overlay kind has its own show and close pair, and the progress bar also has update and
	 * increase codes.
	 */
	private static final int PROGRESS_START_COMMAND = 0x0100;
	private static final int PROGRESS_UPDATE_COMMAND = 0x0101;
	private static final int PROGRESS_CLOSE_COMMAND = 0x0102;
	private static final int PROGRESS_INCREASE_COMMAND = 0x0103;
	
	private static final int SHOW_DOWNLOAD_TIP_VIEW_COMMAND = 0x0201;
	private static final int CLOSE_DOWNLOAD_TIP_VIEW_COMMAND = 0x0202;
	
	private static final int SHOW_SELECT_TIP_VIEW_COMMAND = 0x0211;
	private static final int CLOSE_SELECT_TIP_VIEW_COMMAND = 0x0212;
	
	private static final int SHOW_SPACE_NOTIFY_VIEW_COMMAND = 0x0221;
	private static final int CLOSE_SPACE_NOTIFY_VIEW_COMMAND = 0x0222;
	
	private static final int SHOW_SWITCH_VIEW_COMMAND = 0x0231;
	private static final int CLOSE_SWITCH_VIEW_COMMAND = 0x0232;
	
	private static final int SHOW_SWITCH_NOTIFY_VIEW_COMMAND = 0x0241;
	private static final int CLOSE_SWITCH_NOTIFY_VIEW_COMMAND = 0x0242;
	
	private static final int SHOW_RESOURCE_TIP_VIEW_COMMAND = 0x0251;
	private static final int CLOSE_RESOURCE_TIP_VIEW_COMMAND = 0x0252;
	
	/**
	 * Null means no progress view is attached; the show methods create it only while null, and
	 * Hide and Close set it back to null after removing it.
	 */
	private static ProgressBarView mProgressBarView = null;
	/**
	 * Volatile because it is written on the calling thread and read in a loop by the polling
	 * thread started in HideProgressBarView.
	 */
	private static volatile boolean mIsHideProgressBarView = false;
	/**
	 * Last maximum and current value recorded by ShowProgressBar, SetProgress, IncreaseProgress
	 * and CloseProgressBar; the polling thread compares them and sends them when the bar is
	 * brought back.
	 */
	private static int mProgressMaxValue = 0;
	private static int mProgressCurrentValue = 0;
	
	private static DownloadTipView mDownloadTipView = null;
	private static volatile boolean mIsHideDownloadTipView = false;
	
	private static SelectTipView mSelectTipView = null;
	private static volatile boolean mIsHideSelectTipView = false;
	
	private static DownloadTipView mSpaceNotifyView = null;
	/**
	 * Text kept so that the polling thread started by HideSpaceNotifyView can send it again in its
	 * show command.
	 */
	private static String mSpaceNotifyContent = null;
	private static volatile boolean mIsHideSpaceNotifyView = false; 
	
	private static SelectTipView mSwitchView = null;
	private static volatile boolean mIsHideSwitchView = false;
	
	private static SelectTipView mSwitchNotifyView = null;
	private static volatile boolean mIsHideSwitchNotifyView = false;
	/**
	 * Kept for the re-show broadcast from HideSwitchNotifyView; CloseSwitchNotifyView clears it.
	 */
	private static String mSwitchNotifyContent = null;
	
	private static SelectTipView mResourceTipView = null;
	private static volatile boolean mIsHideResourceTipView = false;
	/**
	 * Kept for the re-show broadcast from HideResourceTipView; CloseResourceTipView clears it.
	 */
	private static String mResourceTipContent = null;
	
	/**
	 * Stays null until the binding connects, and keeps its last value after a disconnect because
	 * onServiceDisconnected does nothing.
	 */
	public static UIService mUIService = null;
	private static ServiceConnection UIServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return a UIBinder from onBind; any other
			// binder type throws ClassCastException here.
			mUIService = ((UIBinder)service).getService();
		}
	};
	
	/**
	 * Holds 0 or 1; RegisterReceiver checks it so the receiver is registered once, and
	 * UnRegisterReceiver sets it back to 0.
	 */
	private static int mIsRegisteredBroadcastReceiver = 0;
	/**
	 * The same instance must be passed to unregisterReceiver, so it is kept here between the two
	 * calls.
	 */
	private static BroadcastReceiver mIntentReceiver = null;
	
	/**
	 * Binds with BIND_AUTO_CREATE, so the service is created if needed; mUIService is filled in
	 * later, when the connection callback runs, not when this returns.
	 */
	public static void startService(Context context){
		Intent service = new Intent(context, UIService.class);
		context.bindService(service, UIServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unbinds the shared connection; per the platform, calling this without a matching earlier
	 * bind throws IllegalArgumentException.
	 */
	public static void stopService(Context context){
		context.unbindService(UIServiceConnection);
	}
	
	
	/**
	 * Records max and current first, so the values are kept even when the orientation matches
	 * neither branch and nothing is shown; for example ShowProgressBar(ctx, 100, 40) in landscape
	 * stores 100 and 40 and calls the horizontal variant.
	 */
	public static void ShowProgressBar(final Context context, final int nProgressMax, final int nProgressCurrent)
	{
		mProgressMaxValue = nProgressMax;
		mProgressCurrentValue = nProgressCurrent;
		
		Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = mConfiguration.orientation; //获取屏幕方向

	    // An orientation that is neither landscape nor portrait, such as undefined, falls through
	    // both tests and leaves the overlay untouched.
	    if(ori == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	showHorizontalScreenProgressBarView(context, nProgressMax, nProgressCurrent);
	    }
	    else if(ori == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	showVerticalScreenProgressBarView(context, nProgressMax, nProgressCurrent);
	    }
	}
	
	/** 
	* 显示垂直的进度条View
	*/
	public static void showVerticalScreenProgressBarView(final Context context, final int nMaxProgress, final int nCurrentProgress)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The view is built only on the first call; later calls skip to setMax and setProgress, so
		// repeated shows only update the values.
		if (mProgressBarView == null) 
		{
			mProgressBarView = new ProgressBarView(context);
			// Title and content are set only when the view is created and are not changed again by
			// later calls.
			mProgressBarView.setTipTitle("\u8d44\u6e90\u541b\u6b63\u5728\u52aa\u529b\u8865\u5145");
			mProgressBarView.setTipContent("(\u8bf7\u8010\u5fc3\u7b49\u5f85\u8d44\u6e90\u8865\u5145\u5b8c\u6210)");
			
			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				// The window type is chosen by API level; for example a level of 23 fails the
				// first test (23 < 19 is false), passes the second (23 < 26), and gets TYPE_TOAST.
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				// RGBA_8888 gives the window an alpha channel, and top-left gravity makes any x
				// and y offsets count from the top-left corner of the screen.
				lp.format = PixelFormat.RGBA_8888;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				windowParams = lp;
			}	
			// On API 26 and later the overlay type needs the draw-over-other-apps permission;
			// without it addView throws.
			windowManager.addView(mProgressBarView, windowParams);
		}
		
		// Applied on every call, including when the view already existed.
		mProgressBarView.setMax(nMaxProgress);
		mProgressBarView.setProgress(nCurrentProgress);
	}
	
	  /**
	   * 获取Android版本，解析失败时返回0
	   * 
	   * @return 返回对应的sdk版本
	   */
	  public static int getAndroidOSVersion() {
	    int osVersion;
	    try {
	      // Build.VERSION.SDK is the API level as a string, so it is parsed here rather than read
	      // as an int.
	      osVersion = Integer.valueOf(Build.VERSION.SDK);
	    } catch (NumberFormatException e) {
	      // A parse failure gives 0, and 0 is below every version test, so the callers then choose
	      // TYPE_PHONE.
	      osVersion = 0;
	    }
	    return osVersion;
	  }
	  
	  /**
	   * Only the switch-notify view is affected; INVISIBLE hides it but keeps it attached to the
	   * window manager, so onResume can show it again without re-adding it.
	   */
	  public static void onPause()
	  {
		  if (mSwitchNotifyView != null)
		  {
			  mSwitchNotifyView.setVisibility(View.INVISIBLE);
		  }
	  }
	  
	  /**
	   * Does nothing if the switch-notify view was never shown or has been closed.
	   */
	  public static void onResume()
	  {
		  if (mSwitchNotifyView != null)
		  {
			  mSwitchNotifyView.setVisibility(View.VISIBLE);
		  }
	  }
	/* 
	* 显示水平的进度条View
	*/
	public static void showHorizontalScreenProgressBarView(final Context context, final int nMaxProgress, final int nCurrentProgress)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Same steps as the vertical variant and the same shared field, so a view created in one
		// orientation is reused after rotation with the layout params it was added with.
		if (mProgressBarView == null) 
		{
			mProgressBarView = new ProgressBarView(context);
			mProgressBarView.setTipTitle("\u8d44\u6e90\u541b\u6b63\u5728\u52aa\u529b\u8865\u5145");
			mProgressBarView.setTipContent("(\u8bf7\u8010\u5fc3\u7b49\u5f85\u8d44\u6e90\u8865\u5145\u5b8c\u6210)");
			
			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				lp.format = PixelFormat.RGBA_8888;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				windowParams = lp;
			}	
			windowManager.addView(mProgressBarView, windowParams);
		}
		
		mProgressBarView.setMax(nMaxProgress);
		mProgressBarView.setProgress(nCurrentProgress);
	}
	
	/**
	 * The value is recorded before the orientation check, so even with no view attached a later
	 * re-show after Hide uses it.
	 */
	public static void SetProgress(final Context context, final int nProgress)
	{
		mProgressCurrentValue = nProgress;
		Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = mConfiguration.orientation; //获取屏幕方向

	    if(ori == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	SetHorizontalProgress(nProgress);
	    }
	    else if(ori == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	SetVerticalProgress(nProgress);
	    }
	}
	
	/**
	 * Changes only the view, not mProgressCurrentValue, so a re-show after Hide still sends the
	 * older recorded value.
	 */
	public static void SetVerticalProgress(final int nProgress)
	{
		if (mProgressBarView != null)
		{
			mProgressBarView.setProgress(nProgress);
		}
	}
	
	public static void SetHorizontalProgress(final int nProgress)
	{
		if (mProgressBarView != null)
		{
			mProgressBarView.setProgress(nProgress);
		}
	}
	
	/**
	 * Adds to the recorded value before routing; for example a recorded 40 and a call with 15
	 * store 55, and the same 15 is passed to the view's increaseProgress.
	 */
	public static void IncreaseProgress(final Context context, final int nProgress)
	{
		mProgressCurrentValue += nProgress;
		Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = mConfiguration.orientation; //获取屏幕方向

	    // Landscape goes to IncreaseVerticalProgress and portrait to IncreaseHorizontalProgress;
	    // both helpers make the same call on the same view, so the result does not depend on the
	    // branch.
	    if(ori == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	IncreaseVerticalProgress(nProgress);
	    }
	    else if(ori == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	IncreaseHorizontalProgress(nProgress);
	    }
	}
	
	/**
	 * Passes the delta on to the view, which keeps its own total apart from mProgressCurrentValue.
	 */
	public static void IncreaseVerticalProgress(final int nProgress)
	{
		if (mProgressBarView != null)
		{
			mProgressBarView.increaseProgress(nProgress);
		}
	}
	
	public static void IncreaseHorizontalProgress(final int nProgress)
	{
		if (mProgressBarView != null)
		{
			mProgressBarView.increaseProgress(nProgress);
		}
	}
	
	
	/**
	 * Does nothing while the view is already removed, so a second Hide before the bar comes back
	 * starts no second thread.
	 */
	public static void HideProgressBarView(final Context context)
	{
		
		if (mProgressBarView != null)
		{
			// The flag is set before the view is removed and the thread started, so the loop
			// condition is already true when the thread first checks it.
			mIsHideProgressBarView = true;
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mProgressBarView);
			mProgressBarView = null;
			
			// While the hide flag is set the thread polls without sleeping until this package owns
			// the top activity, and a close that clears the flag ends it. It then clears the flag and
			// broadcasts a show command rather than touching a view from a thread that does not own it.
			Thread TmpThread = new Thread(new Runnable() {
									@Override
									public void run() 
									{
										while(mIsHideProgressBarView)
										{
											if (KnLoadingProgress.isAppOnForeground(context) && mIsHideProgressBarView)
											{
												mIsHideProgressBarView = false;
												
												// A bar whose recorded current value equals its
												// maximum is not brought back; for example max 100
												// and current 100 end the loop with no broadcast.
												if (mProgressMaxValue != mProgressCurrentValue)
												{
													KnLoadingProgress.SendShowProgressBarCommand(context, mProgressMaxValue, mProgressCurrentValue);
												}
												
												break;
											}
										}
											
									}
			});
			
			// The loop never sleeps, so minimum priority limits how much CPU it takes from other
			// threads while it waits.
			TmpThread.setPriority(Thread.MIN_PRIORITY);
			TmpThread.start();
		}
	}
	
	/**
	 * Asks for at most one running task and takes its top activity; if the returned list is empty,
	 * get(0) throws IndexOutOfBoundsException, which ends the polling thread that called it.
	 */
	private static boolean isAppOnForeground(Context context) {  
	        // Checks whether the top activity of the most recent task belongs to this package
	          
	        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
	        String packageName = context.getPackageName();  
	      
			ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
			String currentPackageName = cn.getPackageName();
			return packageName.equals(currentPackageName);
	}  

	
	/**
	 * The routing is by orientation, but both close helpers do the same thing; with an undefined
	 * orientation the view stays attached while the values and flag below are still reset.
	 */
	public static void CloseProgressBar(final Context context)
	{
		Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = mConfiguration.orientation; //获取屏幕方向

	    if(ori == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	CloseHorizontalProgressBar(context);
	    }
	    else if(ori == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	CloseVerticalProgressBar(context);
	    }
	    
	    // Resetting both values to 0 and clearing the flag ends any Hide thread still polling and
	    // leaves nothing for it to re-send.
	    mProgressCurrentValue = 0;
	    mProgressMaxValue = 0;
	    mIsHideProgressBarView = false;
	}
	
	/**
	 * Removes and clears the shared view; does nothing if it is already null.
	 */
	public static void CloseHorizontalProgressBar(final Context context)
	{
		if (mProgressBarView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mProgressBarView);
			mProgressBarView = null;
		}
	}
	
	public static void CloseVerticalProgressBar(final Context context)
	{
		if (mProgressBarView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mProgressBarView);
			mProgressBarView = null;
		}
	}
	
	/**
	 * Carries the show code plus the "progressMax" and "progressCurrent" extras; the polling
	 * thread in HideProgressBarView uses it to bring the bar back.
	 */
	public static void SendShowProgressBarCommand(final Context context, final int nProgressMax, final int nProgressCurrent)
	{	
		
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		// Restricting the intent to this app's package keeps the broadcast from reaching receivers
		// in other apps.
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", PROGRESS_START_COMMAND);
		intent.putExtra("progressMax", nProgressMax);
		intent.putExtra("progressCurrent", nProgressCurrent);

		context.sendBroadcast(intent); 
	}
	
	/**
	 * Sends only the new current value under "progressCurrent"; the maximum is not included.
	 */
	public static void SendSetProgressCommand(final Context context, final int nProgressCurrent)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", PROGRESS_UPDATE_COMMAND);
		intent.putExtra("progressCurrent", nProgressCurrent);

		context.sendBroadcast(intent);
	}
	
	/**
	 * Sends just the close code with no extras.
	 */
	public static void SendCloseProgressBarCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", PROGRESS_CLOSE_COMMAND);

		context.sendBroadcast(intent);
	}
	
	/**
	 * The delta travels under its own "increaseValue" key, not under "progressCurrent".
	 */
	public static void SendIncreaseProgressCommand(final Context context, final int nIncreaseValue)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", PROGRESS_INCREASE_COMMAND);
		intent.putExtra("increaseValue", nIncreaseValue);

		context.sendBroadcast(intent);
	}
	
	/**
	 * Must run before any Send method can be acted on by the receiver it registers; a second call
	 * while registered skips registration but still runs the ResUtils init at the end.
	 */
	public static void RegisterReceiver(final Context context)
	{
		if (0 == mIsRegisteredBroadcastReceiver)
		{
			 /**注册广播接收器*/
			IntentFilter commandFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);    
			commandFilter.addAction("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");  
			// The receiver is created once and reused across register and unregister cycles until
			// UnRegisterReceiver sets it to null.
			if (mIntentReceiver == null)
			{
				mIntentReceiver = new ProgressBarBroadcastReceiver();
			}
			
			mIsRegisteredBroadcastReceiver = 1;
			// From API 33 a runtime receiver has to say whether it is exported;
			// RECEIVER_NOT_EXPORTED accepts broadcasts from this app only, which matches the
			// setPackage calls on the sending side.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(mIntentReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(mIntentReceiver, commandFilter); 
			}
		}
		
		// Runs on every call, even when the receiver was already registered.
		ResUtils.getInstance().init(context);
	}
	
	/**
	 * Setting the field to null makes the next RegisterReceiver build a new receiver; the flag is
	 * reset even when there was nothing to unregister.
	 */
	public static void UnRegisterReceiver(final Context context)
	{
		if (mIntentReceiver != null)
		{
			context.unregisterReceiver(mIntentReceiver);
			mIntentReceiver = null;
		}
		
		mIsRegisteredBroadcastReceiver = 0;
	}
	
	/**
	 * Returns 1 after RegisterReceiver and 0 initially or after UnRegisterReceiver.
	 */
	public static int isRegisteredBroadcastReceiver()
	{
		return mIsRegisteredBroadcastReceiver;
	}
	
	/**
	 * Shown once; while it is attached further calls do nothing, and its own button is the only
	 * in-view way to remove it.
	 */
	public static void ShowDownloadTipView(final Context context)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (mDownloadTipView == null) 
		{
			// The click runs CloseDownloadTipView, so a tap clears both the view and its hide
			// flag.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					KnLoadingProgress.CloseDownloadTipView(context);
				}
			};
			mDownloadTipView = new DownloadTipView(context, onClickListener);
			mDownloadTipView.setDownloadTipTitle("\u8d44\u6e90\u4e0d\u591f\u5566!");
			mDownloadTipView.setDownloadTipContent("\u8d44\u6e90\u541b\u8868\u793a\u8981\u6d88\u8017\u4e00\u5b9a\u6d41\u91cf\u8fdb\u884c\u8d44\u6e90\u8865\u5145\uff01");
			
			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}

				lp.format = PixelFormat.RGBA_8888;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				windowParams = lp;
			}	
			windowManager.addView(mDownloadTipView, windowParams);
		}
	}
	
	/**
	 * Unlike the progress bar, this view always comes back once the app is in front, because its
	 * show command has no condition and no extras.
	 */
	public static void HideDownloadTipView(final Context context)
	{
		if (mDownloadTipView != null)
		{
			mIsHideDownloadTipView = true;
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mDownloadTipView);
			mDownloadTipView = null;
			
			Thread TmpThread = new Thread(new Runnable() {
									@Override
									public void run() 
									{
										while(mIsHideDownloadTipView)
										{
											if (KnLoadingProgress.isAppOnForeground(context) && mIsHideDownloadTipView)
											{
												mIsHideDownloadTipView = false;
												KnLoadingProgress.SendShowDownloadTipViewCommand(context);
												
												break; 
											}
										}
											
									}
			});
			
			TmpThread.setPriority(Thread.MIN_PRIORITY);
			TmpThread.start();
		}
	}
	
	/**
	 * Clearing the flag after removal also stops a waiting polling thread from bringing the view
	 * back.
	 */
	public static void CloseDownloadTipView(final Context context)
	{	
		if (mDownloadTipView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mDownloadTipView);
			mDownloadTipView = null;
		}
		
		mIsHideDownloadTipView = false;
	}
	
	/**
	 * Carries only the command code; the view's title and content are set again when it is
	 * rebuilt.
	 */
	public static void SendShowDownloadTipViewCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", SHOW_DOWNLOAD_TIP_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}
	
	public static void SendCloseDownloadTipViewCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", CLOSE_DOWNLOAD_TIP_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}
	
	/**
	 * Both buttons only write a log line; neither closes the view, so it stays until
	 * CloseSelectTipView or HideSelectTipView removes it.
	 */
	public static void ShowSelectTipView(final Context context)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (mSelectTipView == null) 
		{
			View.OnClickListener onCancelClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Log.d("DORRORIX","mSelectTipView CancelClickListener");	
				}
			};
			
			View.OnClickListener onOkClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Log.d("DORRORIX","mSelectTipView OkClickListener");	
				}
			};
			
			mSelectTipView = new SelectTipView(context, onCancelClickListener,onOkClickListener);
			
			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				
				lp.format = PixelFormat.RGBA_8888;
				// Gravity here is the same as in the other overlays, so all of them are placed
				// from the top-left corner.
				lp.gravity = Gravity.LEFT | Gravity.TOP;//默认都是向左对齐
				
				windowParams = lp;
			}	
			windowManager.addView(mSelectTipView, windowParams);
		}
	}
	
	/**
	 * The re-show broadcast from this thread carries only the command code.
	 */
	public static void HideSelectTipView(final Context context)
	{
		
		if (mSelectTipView != null)
		{
			mIsHideSelectTipView = true;
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSelectTipView);
			mSelectTipView = null;
			
			Thread TmpThread = new Thread(new Runnable() {
									@Override
									public void run() 
									{
										while(mIsHideSelectTipView)
										{
											if (KnLoadingProgress.isAppOnForeground(context) && mIsHideSelectTipView)
											{
												mIsHideSelectTipView = false;
												KnLoadingProgress.SendShowSelectTipViewCommand(context);
												
												break;
											}
										}
											
									}
			});
			
			TmpThread.setPriority(Thread.MIN_PRIORITY);
			TmpThread.start();
		}
	}
	
	/**
	 * Removes the view if present and always clears the hide flag.
	 */
	public static void CloseSelectTipView(final Context context)
	{
		if (mSelectTipView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSelectTipView);
			mSelectTipView = null;
		}
		
		mIsHideSelectTipView = false;
	}
	
	/**
	 * Sends only the show code, with no extras.
	 */
	public static void SendShowSelectTipViewCommand(final Context context)
	{	
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", SHOW_SELECT_TIP_VIEW_COMMAND);
		context.sendBroadcast(intent);
	}
	
	public static void SendCloseSelectTipView(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", CLOSE_SELECT_TIP_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}
	
	
	/**
	 * If the view is already shown, the new content is ignored and mSpaceNotifyContent keeps the
	 * old text.
	 */
	public static void ShowSpaceNotifyView(final Context context, String content)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (mSpaceNotifyView == null) 
		{
			View.OnClickListener onOkClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The view is removed and the state cleared before System.exit(0) ends the
					// whole process.
					KnLoadingProgress.CloseSpaceNotifyView(context);
					System.exit(0);
				}
			};
			
			mSpaceNotifyView = new DownloadTipView(context, onOkClickListener);
			mSpaceNotifyView.setDownloadTipContent(content);
			
			// Saved so the Hide thread can send the same text back in its show command.
			mSpaceNotifyContent = content;
			
			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				lp.format = PixelFormat.RGBA_8888;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				windowParams = lp;
			}	
			windowManager.addView(mSpaceNotifyView, windowParams);
		}
	}
	
	/**
	 * The thread reads mSpaceNotifyContent only when it sends, so it sends whatever text is stored
	 * at that moment.
	 */
	public static void HideSpaceNotifyView(final Context context)
	{
		
		if (mSpaceNotifyView != null)
		{
			mIsHideSpaceNotifyView = true;
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSpaceNotifyView);
			mSpaceNotifyView = null;
			
			Thread TmpThread = new Thread(new Runnable() {
									@Override
									public void run() 
									{
										while(mIsHideSpaceNotifyView)
										{
											if (KnLoadingProgress.isAppOnForeground(context) && mIsHideSpaceNotifyView)
											{
												mIsHideSpaceNotifyView = false;
												KnLoadingProgress.SendShowSpaceNotifyViewCommand(context, mSpaceNotifyContent);
												
												break; 
											}
										}
											
									}
			});
			
			TmpThread.setPriority(Thread.MIN_PRIORITY);
			TmpThread.start();
		}
	}
	
	/**
	 * Also drops the saved text, so a later show has to supply the content again.
	 */
	public static void CloseSpaceNotifyView(final Context context)
	{	
		if (mSpaceNotifyView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSpaceNotifyView);
			mSpaceNotifyView = null;
		}
		
		mIsHideSpaceNotifyView = false;
		mSpaceNotifyContent = null;
	}
	
	/**
	 * The text goes in the "tipContent" extra, the same key the switch-notify and resource-tip
	 * commands use.
	 */
	public static void SendShowSpaceNotifyViewCommand(final Context context, String content)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", SHOW_SPACE_NOTIFY_VIEW_COMMAND);
		intent.putExtra("tipContent", content);
		context.sendBroadcast(intent); 
	}
	
	/**
	 * Sends only the close code, with no extras.
	 */
	public static void SendCloseSpaceNotifyViewCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", CLOSE_SPACE_NOTIFY_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}


	/**
	 * This view's text is fixed, so the show command needs no extras.
	 */
	public static void ShowSwitchView(final Context context)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (mSwitchView == null) 
		{
			View.OnClickListener onCancelClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Both buttons close first and then report a value to native code: 0 for
					// cancel and 1 for OK.
					KnLoadingProgress.CloseSwitchView(context);
				    KnLoadingProgress.getSwitchValue(0);

				}
			};
			
			View.OnClickListener onOkClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					KnLoadingProgress.CloseSwitchView(context);
					KnLoadingProgress.getSwitchValue(1);
				}
			};
			
			mSwitchView = new SelectTipView(context, onCancelClickListener,onOkClickListener);
			mSwitchView.setSelectTipContent("\u60a8\u5f53\u524d\u4e0d\u662fWIFI\u7f51\u7edc,\u7ee7\u7eed\u4e0b\u8f7d\u5c06\u6d88\u8017\u60a8\u7684\u6d41\u91cf");
		
			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				lp.format = PixelFormat.RGBA_8888;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				windowParams = lp;
			}	
			windowManager.addView(mSwitchView, windowParams);
		}
	}
	
	/**
	 * Same hide-and-poll cycle as the other overlays; the re-show command carries only its code.
	 */
	public static void HideSwitchView(final Context context)
	{
		if (mSwitchView != null)
		{
			mIsHideSwitchView = true;
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSwitchView);
			mSwitchView = null;
			
			Thread TmpThread = new Thread(new Runnable() {
									@Override
									public void run() 
									{
										while(mIsHideSwitchView)
										{
											if (KnLoadingProgress.isAppOnForeground(context) && mIsHideSwitchView)
											{
												mIsHideSwitchView = false;
												KnLoadingProgress.SendShowSwitchViewCommand(context);
												
												break; 
											}
										}
											
									}
			});
			
			TmpThread.setPriority(Thread.MIN_PRIORITY);
			TmpThread.start();
		}
	}
	
	/**
	 * Removes the view if present and always clears the hide flag.
	 */
	public static void CloseSwitchView(final Context context)
	{	
		if (mSwitchView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSwitchView);
			mSwitchView = null;
		}
		
		mIsHideSwitchView = false;
	}
	
	/**
	 * Sends only the show code, with no extras.
	 */
	public static void SendShowSwitchViewCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", SHOW_SWITCH_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}
	
	public static void SendCloseSwitchViewCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", CLOSE_SWITCH_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}
	
	
	/**
	 * Unlike the other show methods, a call while the view exists updates its content and title in
	 * place instead of doing nothing.
	 */
	public static void ShowSwitchNotifyView(final Context context, String content, int tag)
	{
		Log.e("DORRORIX", "ShowSwitchNotifyView content = %s" + content);
		
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (mSwitchNotifyView == null) 
		{
			View.OnClickListener onCancelClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The tag is read before CloseSwitchNotifyView sets the field to null; the
					// other order would always report 0.
					int tag = 0;
					if (mSwitchNotifyView != null)
					{
						tag = mSwitchNotifyView.getPrivateTag();
					}
					
					KnLoadingProgress.CloseSwitchNotifyView(context); 
					// Reports 0 for cancel together with the tag the view was created with.
					KnLoadingProgress.getSwitchNotifyValue(0, tag);
				}
			};
			
			View.OnClickListener onOkClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) 
				{
					int tag = 0;
					if (mSwitchNotifyView != null)
					{
						tag = mSwitchNotifyView.getPrivateTag();
					}
					
					KnLoadingProgress.CloseSwitchNotifyView(context);
					// Reports 1 for OK together with the same saved tag.
					KnLoadingProgress.getSwitchNotifyValue(1, tag);
				}
			};
			
			mSwitchNotifyView = new SelectTipView(context, onCancelClickListener,onOkClickListener);
			mSwitchNotifyView.setSelectTipContent(content);
			mSwitchNotifyView.setSelectTipTitle("\u8d44\u6e90\u4e0d\u591f\u5566!");
			
			mSwitchNotifyContent = content;
			// The caller's tag is kept on the view itself, so the click handlers and
			// HideSwitchNotifyView can read it back.
			mSwitchNotifyView.setPrivateTag(tag);
			
			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				
				lp.format = PixelFormat.RGBA_8888;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				windowParams = lp;
			}	
			windowManager.addView(mSwitchNotifyView, windowParams);
		}
		else
		{
			// When the view already exists only content and title change; the tag passed in this
			// call is not applied.
			mSwitchNotifyView.setSelectTipContent(content);
			mSwitchNotifyView.setSelectTipTitle("\u8d44\u6e90\u4e0d\u591f\u5566!");
			mSwitchNotifyContent = content;
			
		}
	}
	
	/**
	 * The tag is needed for the re-show, so it is read into a final local before the view
	 * reference is cleared.
	 */
	public static void HideSwitchNotifyView(final Context context)
	{
		
		if (mSwitchNotifyView != null)
		{
			mIsHideSwitchNotifyView = true;
			final int tag = mSwitchNotifyView.getPrivateTag();
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSwitchNotifyView);
			mSwitchNotifyView = null;
			
			Thread TmpThread = new Thread(new Runnable() {
									@Override
									public void run() 
									{
										while(mIsHideSwitchNotifyView)
										{
											if (KnLoadingProgress.isAppOnForeground(context) && mIsHideSwitchNotifyView)
											{
												mIsHideSwitchNotifyView = false;
												// Sends the saved content and tag, so the rebuilt
												// view reports the same tag as before.
												KnLoadingProgress.SendShowSwitchNotifyViewCommand(context, mSwitchNotifyContent, tag);
												
												break; 
											}
										}
											
									}
			});
			
			TmpThread.setPriority(Thread.MIN_PRIORITY);
			TmpThread.start();
		}
	}
	
	/**
	 * Clears both the hide flag and the saved content.
	 */
	public static void CloseSwitchNotifyView(final Context context)
	{	
		if (mSwitchNotifyView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mSwitchNotifyView);
			mSwitchNotifyView = null;
		}
		
		mIsHideSwitchNotifyView = false;
		mSwitchNotifyContent = null;
	}
	
	/**
	 * Carries content under "tipContent" and the integer under "tag".
	 */
	public static void SendShowSwitchNotifyViewCommand(final Context context, String content, int tag)
	{
		Log.i("DORRORIX", "SendShowSwitchNotifyViewCommand dd content = "+content+"isRegist = "+isRegisteredBroadcastReceiver());		
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", SHOW_SWITCH_NOTIFY_VIEW_COMMAND);
		intent.putExtra("tipContent", content);
		intent.putExtra("tag", tag);
		context.sendBroadcast(intent); 
	}
	
	/**
	 * Sends only the close code, with no extras.
	 */
	public static void SendCloseSwitchNotifyViewCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", CLOSE_SWITCH_NOTIFY_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}
	
	/**
	 * A call while the view exists does nothing, so new content is ignored until the view is
	 * closed.
	 */
	public static void ShowResourceTipView(final Context context, String content)
	{
		Log.i("DORRORIX", "ShowResourceTipView content = "+content);
		
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (mResourceTipView == null) 
		{
			View.OnClickListener onCancelClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Cancel removes the view and then ends the process; nothing is reported to
					// native code.
					KnLoadingProgress.CloseResourceTipView(context); 
					System.exit(0);
				}
			};
			
			View.OnClickListener onOkClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) 
				{
					// Only OK reports to native code, always with the value 1.
					KnLoadingProgress.CloseResourceTipView(context);
					KnLoadingProgress.getResourceTipValue(1);
				}
			};
			
			mResourceTipView = new SelectTipView(context, onCancelClickListener,onOkClickListener);
			mResourceTipView.setSelectTipContent(content);
			mResourceTipView.setSelectTipTitle("\u8d44\u6e90\u541b\u63d0\u793a!");
			
			mResourceTipContent = content;

			WindowManager.LayoutParams windowParams = null;
			if (windowParams == null) 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				if (getAndroidOSVersion() < Build.VERSION_CODES.KITKAT) {//如果系统版本小于19，那么使用TYPE_PHONE这个标志
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else if (getAndroidOSVersion() < Build.VERSION_CODES.O) {//如果系统版本小于26，那么使用TYPE_TOAST这个标志
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {//从26起应用只能使用TYPE_APPLICATION_OVERLAY
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				
				lp.format = PixelFormat.RGBA_8888;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				windowParams = lp;
			}	
			windowManager.addView(mResourceTipView, windowParams);
		}
	}
	
	/**
	 * Same hide-and-poll cycle; the re-show command carries the saved content.
	 */
	public static void HideResourceTipView(final Context context)
	{
		
		if (mResourceTipView != null)
		{
			mIsHideResourceTipView = true;
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mResourceTipView);
			mResourceTipView = null;
			
			Thread TmpThread = new Thread(new Runnable() {
									@Override
									public void run() 
									{
										while(mIsHideResourceTipView)
										{
											if (KnLoadingProgress.isAppOnForeground(context) && mIsHideResourceTipView)
											{
												mIsHideResourceTipView = false;
												KnLoadingProgress.SendShowResourceTipViewCommand(context, mResourceTipContent);
												
												break; 
											}
										}
											
									}
			});
			
			TmpThread.setPriority(Thread.MIN_PRIORITY);
			TmpThread.start();
		}
	}
	
	/**
	 * Clears the hide flag and the saved content.
	 */
	public static void CloseResourceTipView(final Context context)
	{	
		if (mResourceTipView != null)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mResourceTipView);
			mResourceTipView = null;
		}
		
		mIsHideResourceTipView = false;
		mResourceTipContent = null;
	}
	
	/**
	 * Content travels under "tipContent".
	 */
	public static void SendShowResourceTipViewCommand(final Context context, final String content)
	{	
		Log.i("DORRORIX", "SendShowResourceTipViewCommand content = "+content);		
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", SHOW_RESOURCE_TIP_VIEW_COMMAND);
		intent.putExtra("tipContent", content);
		context.sendBroadcast(intent); 
	}
	
	/**
	 * Sends only the close code, with no extras.
	 */
	public static void SendCloseResourceTipViewCommand(final Context context)
	{
		Intent intent = new Intent("com.dorrorix.loadingprogress.PROGRESS_BARBROADCAST_RECEIVER_ACTION");    
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", CLOSE_RESOURCE_TIP_VIEW_COMMAND);
		context.sendBroadcast(intent); 
	}
	
	
	/**
	 * Declared native, so the bodies are supplied through JNI; the click handlers above are their
	 * callers in this class.
	 */
	public native static void getResourceTipValue(int nValue);
	public native static void getSwitchNotifyValue(int nValue, int tag);
	public native static void getSwitchValue(int nValue);
	
}
