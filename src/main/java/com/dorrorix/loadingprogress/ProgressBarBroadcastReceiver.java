/*
 * Turns broadcasts into KnLoadingProgress calls. A close-system-dialogs broadcast hides all seven
 * overlays. Any other intent is routed by its integer command code to one show, update or close
 * call, with the values taken from its extras.
 */
package com.dorrorix.loadingprogress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by KnLoadingProgress.RegisterReceiver. It turns the "command" extra of the Send
 * methods into the matching KnLoadingProgress call on the main thread, comparing the same codes
 * that KnLoadingProgress puts, and hides every overlay when the Home or Recents key closes the
 * system dialogs.
 */
public class ProgressBarBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The system broadcast has no command extra, so it is handled first and returns. It hides
		// rather than closes, and the tests expect hidden overlays to come back once the app's own
		// package is on top again.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()))
		{
			KnLoadingProgress.HideProgressBarView(context);
			KnLoadingProgress.HideDownloadTipView(context);
			KnLoadingProgress.HideSelectTipView(context);
			KnLoadingProgress.HideSpaceNotifyView(context);
			KnLoadingProgress.HideSwitchView(context);
			KnLoadingProgress.HideSwitchNotifyView(context);
			KnLoadingProgress.HideResourceTipView(context);
			return;
		}
		
		// A missing command reads as 0, which matches no case, so such an intent does nothing.
		// Among the tip views, a low digit of 1 shows and 2 closes, and the digit before it picks
		// the overlay, from 0x020 for the download tip to 0x025 for the resource tip.
		switch (intent.getIntExtra("command", 0))
		{
		case 0x0100:
			// Missing extras default to 0, so a show command without them starts a bar with max 0
			// and progress 0.
			KnLoadingProgress.ShowProgressBar(context, intent.getIntExtra("progressMax", 0), intent.getIntExtra("progressCurrent", 0));
			break;
		case 0x0101:
			KnLoadingProgress.SetProgress(context, intent.getIntExtra("progressCurrent", 0));
			break;
		case 0x0102:
			KnLoadingProgress.CloseProgressBar(context);
			break;
		case 0x0103:
			// The increase adds to the current progress, while 0x0101 sets a new value. In the
			// tests, setting 30 and then increasing by 5 shows 35.
			KnLoadingProgress.IncreaseProgress(context, intent.getIntExtra("increaseValue", 0));
			break;
		case 0x0201:
			KnLoadingProgress.ShowDownloadTipView(context);
			break;
		case 0x0202:
			KnLoadingProgress.CloseDownloadTipView(context);
			break;
		case 0x0211:
			KnLoadingProgress.ShowSelectTipView(context);
			break;
		case 0x0212:
			KnLoadingProgress.CloseSelectTipView(context);
			break;
		case 0x0221:
			KnLoadingProgress.ShowSpaceNotifyView(context, intent.getStringExtra("tipContent"));
			break;
		case 0x0222:
			KnLoadingProgress.CloseSpaceNotifyView(context);
			break;
		case 0x0231:
			KnLoadingProgress.ShowSwitchView(context);
			break;
		case 0x0232:
			KnLoadingProgress.CloseSwitchView(context);
			break;
		case 0x0241:
			// The tag travels as an int extra and defaults to 0. The tip content is a string extra
			// and is null when absent.
			KnLoadingProgress.ShowSwitchNotifyView(context, intent.getStringExtra("tipContent"), intent.getIntExtra("tag", 0));
			break;
		case 0x0242:
			KnLoadingProgress.CloseSwitchNotifyView(context);
			break;
		case 0x0251:
			KnLoadingProgress.ShowResourceTipView(context, intent.getStringExtra("tipContent"));
			break;
		case 0x0252:
			KnLoadingProgress.CloseResourceTipView(context);
			break;
		}
	}
}
