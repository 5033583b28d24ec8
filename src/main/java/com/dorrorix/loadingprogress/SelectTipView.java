/*
 * Two-button prompt overlay. It inflates its layout by name through ResUtils, wires cancel and OK
 * to the two listeners it is given, and holds an int tag for whoever handles those clicks.
 */
package com.dorrorix.loadingprogress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A prompt with a title, a content line and a cancel and an OK button, from the layout
 * kn_select_tip_view. The private tag is the caller's own value, kept for the button handlers.
 */
public class SelectTipView extends FrameLayout {

	private TextView mTipTitle = null;
	private TextView mTipContent = null;
	/**
	 * This is 0 until setPrivateTag is called. The view only stores it and never acts on it.
	 */
	private int mPrivateTag = 0;
	
	public SelectTipView(Context context, View.OnClickListener onCancelClickListener, View.OnClickListener onOkClickListener)
	{
		super(context);
		ResUtils resUtils = ResUtils.getInstance();
		LayoutInflater.from(context).inflate(resUtils.getLayoutId("kn_select_tip_view"), this);
		mTipTitle = (TextView)findViewById(resUtils.getId("kn_tip_title"));
		mTipContent = (TextView)findViewById(resUtils.getId("kn_tip_content"));
		// Each button gets its own listener, so a handler can tell cancel from OK without
		// inspecting the clicked view.
		findViewById(resUtils.getId("kn_tip_cancel")).setOnClickListener(onCancelClickListener);
		findViewById(resUtils.getId("kn_tip_ok")).setOnClickListener(onOkClickListener);
	}
	
	public void setSelectTipTitle(String title)
	{
		mTipTitle.setText(title);
	}
	
	public void setSelectTipContent(String content)
	{
		mTipContent.setText(content);
	}
	
	public void setPrivateTag(int tag)
	{
		mPrivateTag = tag;
	}
	
	public int getPrivateTag()
	{
		return mPrivateTag;
	}
}
