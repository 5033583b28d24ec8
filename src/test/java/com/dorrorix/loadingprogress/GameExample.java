/*
 * Runs one scripted session against the library under Robolectric. It loads the native library,
 * binds UIService and sets a top task, then sends the commands the game sends and presses the
 * overlays' buttons. After each step it drains the main looper and prints every window the
 * WindowManager holds, with its texts and progress. The output is a readable trace rather than a
 * set of assertions.
 */
package com.dorrorix.loadingprogress;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * An example of a game using the library, with Robolectric as Android's host:
 * mvn test -Dtest=GameExample
 * It plays the game's part only and prints what stands on the screen after each step. The lines
 * "game: ..." come from the game's native stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	private Application mApp = null;

	@Test
	public void playTheGame() throws Exception
	{
		mApp = RuntimeEnvironment.getApplication();
		// The game's native code, here the stand-in of stubs/.
		System.load(new File("target/libgame_native.so").getAbsolutePath());
		// The host parts that Robolectric leaves to the caller: the service binding and the top task.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, UIService.class),
				Robolectric.setupService(UIService.class).onBind(null));
		// The top task names the app's own package, which the tests expect the library to treat as
		// the game being in front.
		ActivityManager.RunningTaskInfo topTask = new ActivityManager.RunningTaskInfo();
		topTask.topActivity = new ComponentName(mApp, "GameActivity");
		shadowOf((ActivityManager)mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(topTask));

		// What the game's Activity does when it starts.
		KnLoadingProgress.RegisterReceiver(mApp);
		KnLoadingProgress.startService(mApp);
		step("startService");
		// The bind completes on the main looper, so mUIService is set only after step has drained
		// it.
		System.out.println("   UIService bound: " + (KnLoadingProgress.mUIService != null));

		// From here on, as the game's native code does it.
		KnLoadingProgress.SendShowProgressBarCommand(mApp, 100, 0);
		step("show the progress bar, max 100, current 0");
		// Four increases of 25 from 0 take the bar to 100 of 100.
		for (int i = 0; i < 4; i++)
		{
			KnLoadingProgress.SendIncreaseProgressCommand(mApp, 25);
			step("increase the progress by 25");
		}
		KnLoadingProgress.SendCloseProgressBarCommand(mApp);
		step("close the progress bar");

		KnLoadingProgress.SendShowSwitchViewCommand(mApp);
		step("show the switch prompt");
		// press always clicks inside the first window, so it depends on this prompt being the only
		// overlay shown.
		press("kn_tip_ok");
		step("press OK on the switch prompt");

		KnLoadingProgress.SendShowResourceTipViewCommand(mApp, "Download 20 MB of new maps?");
		step("show the resource tip");
		press("kn_tip_ok");
		step("press OK on the resource tip");

		KnLoadingProgress.SendShowSwitchNotifyViewCommand(mApp, "Switch to the light pack?", 3);
		step("show the switch notify view with tag 3");
		// onPause and onResume are called directly, as the Activity's callbacks would be. The
		// tests expect the overlay to turn invisible and then visible again.
		KnLoadingProgress.onPause();
		step("onPause");
		KnLoadingProgress.onResume();
		step("onResume");
		press("kn_tip_cancel");
		step("press cancel on the switch notify view");

		KnLoadingProgress.SendShowProgressBarCommand(mApp, 100, 60);
		step("show the progress bar, max 100, current 60");
		// Another package is made the top task before the broadcast, so the hidden overlays wait
		// instead of reappearing at once.
		topTask.topActivity = new ComponentName("com.example.launcher", "Home");
		mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		step("press Home");
		topTask.topActivity = new ComponentName(mApp, "GameActivity");
		// The overlays come back from another thread, so the loop sleeps and drains the looper up
		// to 500 times of 10 ms, about five seconds, until a window appears.
		for (int i = 0; i < 500 && views().isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		step("the game is on top again");

		KnLoadingProgress.SendCloseProgressBarCommand(mApp);
		step("close the progress bar");
		KnLoadingProgress.UnRegisterReceiver(mApp);
		KnLoadingProgress.stopService(mApp);
	}

	private List<View> views()
	{
		// Reads the windows that Robolectric's window manager currently holds.
		return ((ShadowWindowManagerImpl)Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private void press(String idName)
	{
		views().get(0).findViewById(mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName())).performClick();
	}

	private void step(String what)
	{
		// Draining the main looper first lets the receiver and any posted work from the last
		// command finish before the screen is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + what);
		// The stand-in's own lines go to stderr, which Maven may print out of order.
		if (System.getProperty("knloadingprogress.game") != null)
		{
			// clearProperty returns the old value and removes it, so each game callback is printed
			// once, at the step where it happened.
			System.out.println("   reached the game: " + System.clearProperty("knloadingprogress.game"));
		}
		for (View view : views())
		{
			StringBuilder line = new StringBuilder("   " + view.getClass().getSimpleName());
			if (view.getVisibility() != View.VISIBLE)
			{
				line.append(" (invisible)");
			}
			describe(view, line);
			System.out.println(line);
		}
	}

	/**
	 * Walks the view tree depth first, appending each TextView's text and each ProgressBar's
	 * progress/max in layout order. Buttons are TextViews, so their labels are printed too.
	 */
	private static void describe(View view, StringBuilder line)
	{
		if (view instanceof TextView)
		{
			line.append(" | ").append(((TextView)view).getText());
		}
		else if (view instanceof ProgressBar)
		{
			line.append(" | progress ").append(((ProgressBar)view).getProgress()).append('/').append(((ProgressBar)view).getMax());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				describe(((ViewGroup)view).getChildAt(i), line);
			}
		}
	}
}
