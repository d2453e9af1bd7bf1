/*
 * Shows the static help layout under the help menu title.
 */
package com.quanevik.hidemaster.ui;

import android.os.Bundle;

import com.quanevik.hidemaster.base.BaseUtilsActivity;

public class HelpUI extends BaseUtilsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.quanevik.hidemaster.R.layout.activity_help);
		
		initTitle();
	}
	
	private void initTitle() {
		setTitleText(com.quanevik.hidemaster.R.string.main_menu_help);
	}
}
