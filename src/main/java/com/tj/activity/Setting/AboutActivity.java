/*
 * Shows the about_main layout and otherwise uses IActivity's setup.
 */
package com.tj.activity.Setting;

import com.tj.R;
import com.tj.framework.IActivity;

public class AboutActivity extends IActivity{
	@Override
	protected void initControls() {
		setContentView(R.layout.about_main);
		super.initControls();
	}
	
}
