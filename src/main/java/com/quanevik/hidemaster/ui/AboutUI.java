/*
 * Shows the about screen with its title and a version line made of the version label followed by
 * the app's version name.
 */
package com.quanevik.hidemaster.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.ads.AdConfigManager;

import com.quanevik.hidemaster.base.BaseUtilsActivity;

public class AboutUI extends BaseUtilsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.quanevik.hidemaster.R.layout.activity_about);
		initTitle();
		showVersion();
	}
	
	public void showVersion() {
		TextView tv = findView(com.quanevik.hidemaster.R.id.app_version_tv);
		// The two strings are joined with no separator, so any spacing must come from the version
		// string resource.
		String showText = getString(com.quanevik.hidemaster.R.string.version).concat(
							AdConfigManager.getVersionName(getApplicationContext()));
		tv.setText(showText);
	}

	private void initTitle() {
		setTitleText(com.quanevik.hidemaster.R.string.main_menu_about);
	}
}
