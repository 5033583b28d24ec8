/*
 * Builds the one-button tip overlay by inflating its layout into this frame and finding its
 * children by resource name through ResUtils. ResUtils must be initialised before construction,
 * and the setters only change text afterwards.
 */
package com.dorrorix.loadingprogress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tip with a title, a content line and one button, from the layout kn_download_tip_view.
 */
public class DownloadTipView extends FrameLayout {

	private TextView mTipTitle = null;
	private TextView mTipContent = null;
	
	public DownloadTipView(Context context, View.OnClickListener onClickListener)
	{
		super(context);
		ResUtils resUtils = ResUtils.getInstance();
		LayoutInflater.from(context).inflate(resUtils.getLayoutId("kn_download_tip_view"), this);
		mTipTitle = (TextView)findViewById(resUtils.getId("kn_tip_title"));
		mTipContent = (TextView)findViewById(resUtils.getId("kn_tip_content"));
		// The OK button has no handler of its own, so closing the tip is left to the listener
		// passed in.
		findViewById(resUtils.getId("kn_tip_ok")).setOnClickListener(onClickListener);
	}
	
	public void setDownloadTipTitle(String title)
	{
		mTipTitle.setText(title);
	}
	
	public void setDownloadTipContent(String content)
	{
		mTipContent.setText(content);
	}
}
