/*
 * Builds the settings screen from XML and fills the inmode choice list with a leading blank choice
 * followed by the stored inmode names.
 */
package com.ixvelio.mybookmanager;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定画面（入手方法・購入日・読了日の初期値、バーコード読み込み後の動作、プレミアム画面への入口）<br>
 * 値は既定のSharedPreferencesに文字列で保存される。
 */
public class SettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);

		// 入手方法の選択肢：先頭は「なし」（空文字）、続けてmst_inmodeの名前
		List<String> names = new BookDatabaseHelper(this).inmodeTable.listInmodeNames();
		List<String> values = new ArrayList<String>();
		values.add("");
		if (names != null) values.addAll(names);
		List<String> entries = new ArrayList<String>(values);
		entries.set(0, getResources().getString(R.string.setting_inmode_none));

		ListPreference inmode = (ListPreference) findPreference("ini_value_inmode");
		inmode.setEntries(entries.toArray(new String[0]));
		inmode.setEntryValues(values.toArray(new String[0]));
	}
}
