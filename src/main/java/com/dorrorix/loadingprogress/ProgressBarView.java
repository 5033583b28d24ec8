/*
 * Holds the loading overlay's views after inflating them by name through ResUtils. Its setters
 * pass straight to the title, content and progress widgets, so any limit on the range comes from
 * ProgressBar itself.
 */
package com.dorrorix.loadingprogress;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading overlay: a title, a content line and a horizontal progress bar from the layout
 * kn_progress_bar_view.
 */
public class ProgressBarView extends FrameLayout {

	private TextView mTipTitle = null;
	private TextView mTipContent = null;
	private ProgressBar mProgressBar = null;
	
	public ProgressBarView(Context context)
	{
		super(context);
		ResUtils resUtils = ResUtils.getInstance();
		LayoutInflater.from(context).inflate(resUtils.getLayoutId("kn_progress_bar_view"), this);
		mTipTitle = (TextView)findViewById(resUtils.getId("kn_tip_title"));
		mTipContent = (TextView)findViewById(resUtils.getId("kn_tip_content"));
		mProgressBar = (ProgressBar)findViewById(resUtils.getId("kn_tip_progress"));
	}
	
	public void setTipTitle(String title)
	{
		mTipTitle.setText(title);
	}
	
	public void setTipContent(String content)
	{
		mTipContent.setText(content);
	}
	
	/**
	 * ProgressBar keeps progress within 0..max, so a progress set above the current max is cut
	 * down. With max 50, setProgress(80) leaves 50.
	 */
	public void setMax(int max)
	{
		mProgressBar.setMax(max);
	}
	
	public void setProgress(int progress)
	{
		mProgressBar.setProgress(progress);
	}
	
	/**
	 * Adds to the current value and is clamped in the same way: 40 plus 5 on a max of 100 gives
	 * 45, and a negative value lowers it.
	 */
	public void increaseProgress(int value)
	{
		mProgressBar.incrementProgressBy(value);
	}
}
