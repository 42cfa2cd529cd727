package com.tj.activity.Setting;

import com.tj.R;
import com.tj.framework.IActivity;

/**
 * A static screen telling that the report was sent. ReportActivity opens it after AddReport
 * succeeds.
 */
public class RoportSucActivity extends IActivity {
	@Override
	protected void initControls() {
		setContentView(R.layout.report_suc);
		super.initControls();
	}

}
