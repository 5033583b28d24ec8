/*
 * Exercises every overlay of KnLoadingProgress, both by direct calls and through its broadcast
 * commands. It then inspects the windows in Robolectric's WindowManager, the game callbacks
 * recorded in a system property, and private static fields read by reflection. Each test starts
 * with the receiver registered and ends by closing every overlay and unregistering, so windows and
 * stored state do not carry over. After sending a command, a test must drain the main looper
 * before reading windows, because the receiver runs there.
 */
package com.dorrorix.loadingprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Drives KnLoadingProgress as the game does, directly and through the receiver that
 * RegisterReceiver registers, and reads the overlays back from the WindowManager.
 */
@RunWith(RobolectricTestRunner.class)
public class KnLoadingProgressTest {

	/**
	 * Expected titles, compared exactly with what the library sets. The homeKey test tells the
	 * restored overlays apart by these.
	 */
	private static final String PROGRESS_TITLE = "\u8d44\u6e90\u541b\u6b63\u5728\u52aa\u529b\u8865\u5145";
	private static final String NOT_ENOUGH_TITLE = "\u8d44\u6e90\u4e0d\u591f\u5566!";
	private static final String RESOURCE_TIP_TITLE = "\u8d44\u6e90\u541b\u63d0\u793a!";

	private Application mApp = null;
	/**
	 * After the first setTopPackage, this object is shared with the ActivityManager shadow, so
	 * later calls change the top activity without replacing the task list.
	 */
	private ActivityManager.RunningTaskInfo mTopTask = null;

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
		System.load(new File("target/libgame_native.so").getAbsolutePath());
		// Cleared so that each test sees only the game callbacks it caused.
		System.clearProperty("knloadingprogress.game");
		KnLoadingProgress.RegisterReceiver(mApp);
	}

	@After
	public void tearDown()
	{
		// Closes every overlay, shown or hidden, so no window or stored progress carries into the
		// next test.
		KnLoadingProgress.CloseProgressBar(mApp);
		KnLoadingProgress.CloseDownloadTipView(mApp);
		KnLoadingProgress.CloseSelectTipView(mApp);
		KnLoadingProgress.CloseSpaceNotifyView(mApp);
		KnLoadingProgress.CloseSwitchView(mApp);
		KnLoadingProgress.CloseSwitchNotifyView(mApp);
		KnLoadingProgress.CloseResourceTipView(mApp);
		KnLoadingProgress.UnRegisterReceiver(mApp);
	}

	@Test
	public void receiverIsRegisteredOnceAndUnregisteredSafely()
	{
		// setUp has already registered, so this second call checks that a repeat registration adds
		// no receiver and the count stays at 1.
		KnLoadingProgress.RegisterReceiver(mApp);
		assertEquals(1, KnLoadingProgress.isRegisteredBroadcastReceiver());
		assertEquals(1, shadowOf(mApp).getRegisteredReceivers().size());
		assertTrue(shadowOf(mApp).getRegisteredReceivers().get(0).getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		KnLoadingProgress.UnRegisterReceiver(mApp);
		// The second unregister must not throw, even though the receiver is already gone.
		KnLoadingProgress.UnRegisterReceiver(mApp);
		assertEquals(0, KnLoadingProgress.isRegisteredBroadcastReceiver());
		assertTrue(shadowOf(mApp).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void serviceIsBoundAndUnbound()
	{
		// Robolectric binds only to a service whose binder was supplied in advance. Here that
		// binder is a real UIBinder from a UIService that Robolectric set up.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, UIService.class),
				Robolectric.setupService(UIService.class).onBind(null));
		// Cleared so the assertion proves that this bind set it, not an earlier test.
		KnLoadingProgress.mUIService = null;
		KnLoadingProgress.startService(mApp);
		// The connection callback is delivered on the main looper, so it runs only here.
		idle();
		assertNotNull(KnLoadingProgress.mUIService);

		KnLoadingProgress.stopService(mApp);
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
	}

	@Test
	public void progressBarByDirectCalls() throws Exception
	{
		KnLoadingProgress.ShowProgressBar(mApp, 100, 40);
		assertEquals(PROGRESS_TITLE, text(only(), "kn_tip_title"));
		assertProgress(only(), 40, 100);
		// The overlay is added as an application overlay window, which needs no Activity.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams)only().getLayoutParams()).type);
		KnLoadingProgress.SetProgress(mApp, 60);
		KnLoadingProgress.IncreaseProgress(mApp, 5);
		assertProgress(only(), 65, 100);

		KnLoadingProgress.CloseProgressBar(mApp);
		assertTrue(views().isEmpty());
		// Closing also resets the stored max and current values to 0, which are read back by
		// reflection.
		assertEquals(0, stored("mProgressMaxValue"));
		assertEquals(0, stored("mProgressCurrentValue"));
	}

	@Test
	public void progressBarFollowsOrientation() throws Exception
	{
		// Landscape works the same way: 10 plus 5 on a max of 50 reads 15/50.
		RuntimeEnvironment.setQualifiers("+land");
		KnLoadingProgress.ShowProgressBar(mApp, 50, 10);
		KnLoadingProgress.IncreaseProgress(mApp, 5);
		assertProgress(only(), 15, 50);
		KnLoadingProgress.CloseProgressBar(mApp);
		assertTrue(views().isEmpty());

		Configuration configuration = mApp.getResources().getConfiguration();
		// With the orientation undefined, the show stores max 80 and current 20 but adds no
		// window. Portrait is restored straight after, before the assertions.
		configuration.orientation = Configuration.ORIENTATION_UNDEFINED;
		KnLoadingProgress.ShowProgressBar(mApp, 80, 20);
		configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
		assertTrue(views().isEmpty());
		assertEquals(80, stored("mProgressMaxValue"));
		assertEquals(20, stored("mProgressCurrentValue"));
	}

	@Test
	public void progressBarByCommands()
	{
		// The three commands queue on the main looper and run in order when it idles: max 100, set
		// 30, add 5, giving 35/100.
		KnLoadingProgress.SendShowProgressBarCommand(mApp, 100, 0);
		KnLoadingProgress.SendSetProgressCommand(mApp, 30);
		KnLoadingProgress.SendIncreaseProgressCommand(mApp, 5);
		idle();
		assertProgress(only(), 35, 100);

		KnLoadingProgress.SendCloseProgressBarCommand(mApp);
		idle();
		assertTrue(views().isEmpty());
	}

	@Test
	public void downloadTipClosesOnItsButton()
	{
		KnLoadingProgress.ShowDownloadTipView(mApp);
		assertEquals(NOT_ENOUGH_TITLE, text(only(), "kn_tip_title"));
		// Its OK button closes the tip directly, with no close command.
		click(only(), "kn_tip_ok");
		assertTrue(views().isEmpty());

		KnLoadingProgress.SendShowDownloadTipViewCommand(mApp);
		idle();
		assertEquals(1, views().size());
		KnLoadingProgress.SendCloseDownloadTipViewCommand(mApp);
		idle();
		assertTrue(views().isEmpty());
	}

	@Test
	public void selectTipButtonsOnlyLog()
	{
		KnLoadingProgress.SendShowSelectTipViewCommand(mApp);
		idle();
		click(only(), "kn_tip_cancel");
		click(only(), "kn_tip_ok");
		// Neither button closes the prompt. Each writes one log line under the tag DORRORIX, two
		// in all, so only() still finds the prompt for the second click.
		assertEquals(2, ShadowLog.getLogsForTag("DORRORIX").size());

		KnLoadingProgress.SendCloseSelectTipView(mApp);
		idle();
		assertTrue(views().isEmpty());
		KnLoadingProgress.ShowSelectTipView(mApp);
		KnLoadingProgress.CloseSelectTipView(mApp);
		assertTrue(views().isEmpty());
	}

	@Test
	public void spaceNotifyShowsItsContent()
	{
		KnLoadingProgress.SendShowSpaceNotifyViewCommand(mApp, "no space");
		idle();
		assertEquals("no space", text(only(), "kn_tip_content"));
		KnLoadingProgress.SendCloseSpaceNotifyViewCommand(mApp);
		idle();
		assertTrue(views().isEmpty());

		KnLoadingProgress.ShowSpaceNotifyView(mApp, "still no space");
		KnLoadingProgress.CloseSpaceNotifyView(mApp);
		assertTrue(views().isEmpty());
	}

	@Test
	public void switchViewReportsCancelAndOk()
	{
		KnLoadingProgress.ShowSwitchView(mApp);
		// Only a prefix of the content string is compared.
		assertTrue(text(only(), "kn_tip_content").startsWith("\u60a8\u5f53\u524d\u4e0d\u662fWIFI"));
		click(only(), "kn_tip_cancel");
		assertTrue(views().isEmpty());
		// The game callback records its call in a system property: cancel reports 0 and OK reports
		// 1.
		assertEquals("getSwitchValue(0)", System.getProperty("knloadingprogress.game"));

		KnLoadingProgress.SendShowSwitchViewCommand(mApp);
		idle();
		click(only(), "kn_tip_ok");
		assertTrue(views().isEmpty());
		assertEquals("getSwitchValue(1)", System.getProperty("knloadingprogress.game"));

		KnLoadingProgress.ShowSwitchView(mApp);
		KnLoadingProgress.SendCloseSwitchViewCommand(mApp);
		idle();
		assertTrue(views().isEmpty());
	}

	@Test
	public void switchNotifyKeepsItsFirstTag()
	{
		// A second show while one is up replaces the content but not the tag, and only one window
		// exists. OK then reports tag 5, not 9.
		KnLoadingProgress.ShowSwitchNotifyView(mApp, "first", 5);
		KnLoadingProgress.ShowSwitchNotifyView(mApp, "second", 9);
		assertEquals(NOT_ENOUGH_TITLE, text(only(), "kn_tip_title"));
		assertEquals("second", text(only(), "kn_tip_content"));
		KnLoadingProgress.onPause();
		// onPause hides the overlay as INVISIBLE and leaves the window attached; onResume makes it
		// visible again.
		assertEquals(View.INVISIBLE, only().getVisibility());
		KnLoadingProgress.onResume();
		assertEquals(View.VISIBLE, only().getVisibility());
		click(only(), "kn_tip_ok");
		assertTrue(views().isEmpty());
		assertEquals("getSwitchNotifyValue(1, 5)", System.getProperty("knloadingprogress.game"));

		KnLoadingProgress.SendShowSwitchNotifyViewCommand(mApp, "third", 7);
		idle();
		click(only(), "kn_tip_cancel");
		// Cancel reports 0 together with this show's tag, 7.
		assertEquals("getSwitchNotifyValue(0, 7)", System.getProperty("knloadingprogress.game"));

		KnLoadingProgress.ShowSwitchNotifyView(mApp, "fourth", 1);
		KnLoadingProgress.SendCloseSwitchNotifyViewCommand(mApp);
		idle();
		assertTrue(views().isEmpty());
	}

	@Test
	public void resourceTipReportsOk()
	{
		KnLoadingProgress.SendShowResourceTipViewCommand(mApp, "need more");
		idle();
		assertEquals(RESOURCE_TIP_TITLE, text(only(), "kn_tip_title"));
		assertEquals("need more", text(only(), "kn_tip_content"));
		click(only(), "kn_tip_ok");
		assertTrue(views().isEmpty());
		assertEquals("getResourceTipValue(1)", System.getProperty("knloadingprogress.game"));

		KnLoadingProgress.ShowResourceTipView(mApp, "need more");
		KnLoadingProgress.SendCloseResourceTipViewCommand(mApp);
		idle();
		assertTrue(views().isEmpty());
	}

	@Test
	public void homeKeyHidesOverlaysUntilTheGameIsBack() throws Exception
	{
		// With another package on top, the hidden overlays wait instead of reappearing as soon as
		// they are hidden.
		setTopPackage("com.other.launcher");
		KnLoadingProgress.ShowProgressBar(mApp, 100, 40);
		KnLoadingProgress.ShowSwitchNotifyView(mApp, "notify", 5);
		KnLoadingProgress.ShowResourceTipView(mApp, "resource");

		mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		idle();
		// Sleeping and then draining again flushes any work the hide threads post. All three
		// windows must still be gone.
		Thread.sleep(200);
		idle();
		assertTrue(views().isEmpty());

		setTopPackage(mApp.getPackageName());
		// Polls for up to about five seconds, 500 rounds of 10 ms, until the three overlays
		// return.
		for (int i = 0; i < 500 && views().size() < 3; i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals(3, views().size());
		// Window order is not relied on; each overlay is found by its title.
		assertProgress(shown("kn_tip_title", PROGRESS_TITLE), 40, 100);
		assertEquals("resource", text(shown("kn_tip_title", RESOURCE_TIP_TITLE), "kn_tip_content"));
		View switchNotify = shown("kn_tip_title", NOT_ENOUGH_TITLE);
		assertEquals("notify", text(switchNotify, "kn_tip_content"));
		click(switchNotify, "kn_tip_ok");
		// The restored switch notify view keeps its tag of 5.
		assertEquals("getSwitchNotifyValue(1, 5)", System.getProperty("knloadingprogress.game"));
	}

	@Test
	public void closingHiddenOverlaysEndsTheirWaitingThreads() throws Exception
	{
		setTopPackage("com.other.launcher");
		KnLoadingProgress.ShowProgressBar(mApp, 100, 40);
		KnLoadingProgress.ShowDownloadTipView(mApp);
		mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// Two broadcasts in a row still leave one waiting thread per overlay: two in all, not
		// four.
		mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		idle();
		Thread.sleep(200);
		assertEquals(2, waitingThreads());

		KnLoadingProgress.SendCloseProgressBarCommand(mApp);
		KnLoadingProgress.SendCloseDownloadTipViewCommand(mApp);
		idle();
		// The threads end some time after the close commands, so the count is polled for up to
		// about five seconds.
		for (int i = 0; i < 500 && waitingThreads() > 0; i++)
		{
			Thread.sleep(10);
		}
		assertEquals(0, waitingThreads());
	}

	@Test
	public void finishedProgressBarDoesNotComeBack() throws Exception
	{
		setTopPackage("com.other.launcher");
		// A bar already at 100 of 100 is hidden like the others.
		KnLoadingProgress.ShowProgressBar(mApp, 100, 100);
		mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		idle();
		assertTrue(views().isEmpty());

		setTopPackage(mApp.getPackageName());
		// Waits until the hidden flag clears, which happens once the app is on top again. It then
		// allows 100 ms and drains the looper, and a full bar must not be added again.
		for (int i = 0; i < 500 && (Boolean)stored("mIsHideProgressBarView"); i++)
		{
			Thread.sleep(10);
		}
		Thread.sleep(100);
		idle();
		assertTrue(views().isEmpty());
	}

	/**
	 * The waiting threads read task 0 while they spin, so the top activity is swapped in place:
	 * setTasks empties the list for a moment.
	 */
	private void setTopPackage(String packageName)
	{
		if (mTopTask == null)
		{
			mTopTask = new ActivityManager.RunningTaskInfo();
			mTopTask.topActivity = new ComponentName(packageName, "Top");
			ActivityManager activityManager = (ActivityManager)mApp.getSystemService(Context.ACTIVITY_SERVICE);
			shadowOf(activityManager).setTasks(Collections.singletonList(mTopTask));
		}
		mTopTask.topActivity = new ComponentName(packageName, "Top");
	}

	/** Counts the live threads that a Hide method started. */
	private static int waitingThreads()
	{
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			for (StackTraceElement frame : stack)
			{
				// A frame counts when its class is nested in KnLoadingProgress and its method is
				// run. A thread with two such frames would count twice.
				if (frame.getClassName().startsWith(KnLoadingProgress.class.getName() + "$") && frame.getMethodName().equals("run"))
				{
					count++;
				}
			}
		}
		return count;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> views()
	{
		return ((ShadowWindowManagerImpl)Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private View only()
	{
		// Fails the test unless exactly one window is attached.
		assertEquals(1, views().size());
		return views().get(0);
	}

	private View shown(String idName, String value)
	{
		for (View view : views())
		{
			// Every window must contain a TextView with this id, or text() throws.
			if (value.equals(text(view, idName)))
			{
				return view;
			}
		}
		return null;
	}

	private View child(View view, String idName)
	{
		return view.findViewById(mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName()));
	}

	private String text(View view, String idName)
	{
		return ((TextView)child(view, idName)).getText().toString();
	}

	private void click(View view, String idName)
	{
		// performClick returns true only when a click listener ran, so this also checks that the
		// button is wired.
		assertTrue(child(view, idName).performClick());
	}

	private void assertProgress(View view, int progress, int max)
	{
		ProgressBar progressBar = (ProgressBar)child(view, "kn_tip_progress");
		assertEquals(progress, progressBar.getProgress());
		assertEquals(max, progressBar.getMax());
	}

	private static Object stored(String name) throws Exception
	{
		// Reads a private static field of KnLoadingProgress; get(null) works only because the
		// field is static.
		java.lang.reflect.Field field = KnLoadingProgress.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
