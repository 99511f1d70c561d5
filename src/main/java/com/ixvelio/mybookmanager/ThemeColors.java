package com.ixvelio.mybookmanager;

/**
 * テーマ毎の色・ボタン画像のリソースID（ThemeManager.getThemeColorsが設定する）
 */
public class ThemeColors {
	/**
	 * Every field holds a resource ID, not a color value, and must go through getResources()
	 * before use.
	 */
	int mainBack;		// 画面背景色
	int listItem;		// 一覧項目の背景色
	int listBack;		// 一覧の背景色
	int listClick;		// 一覧項目の押下色
	int listSelBack;	// 選択行の背景色
	int listDiv;		// 区切り線の色
	int listText;		// 一覧の文字色
	int listSelText;	// 選択行の文字色
	int btnText;		// トグルボタンの文字色
	int btnToggle;		// トグルボタンの画像
	int btnFolderText;	// フォルダパスボタンの文字色
	int btnFolder;		// フォルダパスボタンの画像
}
