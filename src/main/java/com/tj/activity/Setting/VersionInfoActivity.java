package com.tj.activity.Setting;

import android.widget.TextView;

import com.tj.R;
import com.tj.framework.IActivity;

/**
 * Shows the installed version and the newest version the server reported to MainActivity's
 * check.
 */
public class VersionInfoActivity extends IActivity {
	TextView txt_version, txt_new_version;

	@Override
	protected void initControls() {
		setContentView(R.layout.version_info);
		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_new_version = (TextView) findViewById(R.id.txt_new_version);
		txt_version.setText(app.getVersion().getVar());
		// The server's version is unknown until a check has reached it. The layout's text stays
		// until then.
		if (app.getFusionVersion() != null) {
			txt_new_version.setText(app.getFusionVersion().getVar());
		}
		super.initControls();
	}
}
