/*
 * Shows the advanced settings screen, with its preferences and their storage defined by the
 * setting_advanced XML resource.
 */
package com.ixvelio.mybookmanager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 詳細設定画面（表紙画像の最大サイズ、バックアップする表紙画像の形式）<br>
 * 値は既定のSharedPreferencesに文字列で保存される。
 */
public class SettingAdvancedActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_advanced);
	}
}
