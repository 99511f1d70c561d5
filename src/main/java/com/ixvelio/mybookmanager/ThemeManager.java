/*
 * Maps theme keywords to color and drawable resource ids, maps the theme radio buttons to keywords
 * and back, and converts dp to pixels. getThemeColors builds a new ThemeColors on each call;
 * unknown keywords, including "cream", get the unsuffixed default resources. The keyword strings
 * are the link between these methods and callers such as the search adapter's setThemeName.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RadioButton;

public class ThemeManager {

	public float dpToPx(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density relative to 160 dpi: 10 dp at 320 dpi gives 10 × 2 = 20 px.
		return dp * (metrics.densityDpi / 160f);
	}
	
	public ThemeColors getThemeColors(String keyword) {
		ThemeColors colors = new ThemeColors();
		// A switch on a null string throws NullPointerException, so the keyword must not be null.
		switch(keyword) {
		// Every case assigns all twelve fields, so a returned object never mixes themes; gray uses
		// the 03 resources.
		case "gray":
			colors.mainBack = R.color.main_back_03;
			colors.listItem = R.color.list_item_03;
			colors.listBack = R.color.list_back_03;
			colors.listClick = R.color.list_click_03;
			colors.listSelBack = R.color.list_selbck_03;
			colors.listDiv = R.color.list_div_03;
			colors.listText = R.color.list_text_03;
			colors.listSelText = R.color.list_seltext_03;
			colors.btnText = R.color.btn_text_03;
			colors.btnToggle = R.drawable.button_toggle_03;
			colors.btnFolderText = R.color.btn_folder_text_03;
			colors.btnFolder = R.drawable.button_folder_03;
			break;
		case "black":
			colors.mainBack = R.color.main_back_02;
			colors.listItem = R.color.list_item_02;
			colors.listBack = R.color.list_back_02;
			colors.listClick = R.color.list_click_02;
			colors.listSelBack = R.color.list_selbck_02;
			colors.listDiv = R.color.list_div_02;
			colors.listText = R.color.list_text_02;
			colors.listSelText = R.color.list_seltext_02;
			colors.btnText = R.color.btn_text_02;
			colors.btnToggle = R.drawable.button_toggle_02;
			colors.btnFolderText = R.color.btn_folder_text_02;
			colors.btnFolder = R.drawable.button_folder_02;
			break;
		case "kawaii":
			colors.mainBack = R.color.main_back_05;
			colors.listItem = R.color.list_item_05;
			colors.listBack = R.color.list_back_05;
			colors.listClick = R.color.list_click_05;
			colors.listSelBack = R.color.list_selbck_05;
			colors.listDiv = R.color.list_div_05;
			colors.listText = R.color.list_text_05;
			colors.listSelText = R.color.list_seltext_05;
			colors.btnText = R.color.btn_text_05;
			colors.btnToggle = R.drawable.button_toggle_05;
			colors.btnFolderText = R.color.btn_folder_text_05;
			colors.btnFolder = R.drawable.button_folder_05;
			break;
		// kawaii2 has no radio button mapping in this class, so getThemeName never returns it.
		case "kawaii2":
			colors.mainBack = R.color.main_back_06;
			colors.listItem = R.color.list_item_06;
			colors.listBack = R.color.list_back_06;
			colors.listClick = R.color.list_click_06;
			colors.listSelBack = R.color.list_selbck_06;
			colors.listDiv = R.color.list_div_06;
			colors.listText = R.color.list_text_06;
			colors.listSelText = R.color.list_seltext_06;
			colors.btnText = R.color.btn_text_06;
			colors.btnToggle = R.drawable.button_toggle_06;
			colors.btnFolderText = R.color.btn_folder_text_06;
			colors.btnFolder = R.drawable.button_folder_06;
			break;
		case "sawayaka":
			colors.mainBack = R.color.main_back_04;
			colors.listItem = R.color.list_item_04;
			colors.listBack = R.color.list_back_04;
			colors.listClick = R.color.list_click_04;
			colors.listSelBack = R.color.list_selbck_04;
			colors.listDiv = R.color.list_div_04;
			colors.listText = R.color.list_text_04;
			colors.listSelText = R.color.list_seltext_04;
			colors.btnText = R.color.btn_text_04;
			colors.btnToggle = R.drawable.button_toggle_04;
			colors.btnFolderText = R.color.btn_folder_text_04;
			colors.btnFolder = R.drawable.button_folder_04;
			break;
		// Any other keyword, including "cream" from getThemeName's default, falls back to the
		// unsuffixed resources.
		default:
			colors.mainBack = R.color.main_back;
			colors.listItem = R.color.list_item;
			colors.listBack = R.color.list_back;
			colors.listClick = R.color.list_click;
			colors.listSelBack = R.color.list_selbck;
			colors.listDiv = R.color.list_div;
			colors.listText = R.color.list_text;
			colors.listSelText = R.color.list_seltext;
			colors.btnText = R.color.btn_text;
			colors.btnToggle = R.drawable.button_toggle;
			colors.btnFolderText = R.color.btn_folder_text;
			colors.btnFolder = R.drawable.button_folder;
			break;
		}
		
		return colors;
	}

	/**
	 * Any id not listed, including rb_color_cream, yields "cream".
	 */
	public  String getThemeName(int rdoId) {
		String keyword;
		switch(rdoId) {
		case  R.id.rb_color_black:
			keyword = "black";
			break;
		case R.id.rb_color_gray:
			keyword = "gray";
			break;
		case R.id.rb_color_kawaii:
			keyword = "kawaii";
			break;
		case R.id.rb_color_sawayaka:
			keyword = "sawayaka";
			break;
		default:
			keyword = "cream";
			break;
		}
		return keyword;
	}
	
	/**
	 * Reverse of getThemeName; an unknown keyword checks the cream button, so "kawaii2" shows
	 * cream as selected.
	 */
	public void selectThemeRadio(String keyword, MainActivity activity) {
		int rdoId;
		switch(keyword) {
		case "black":
			rdoId = R.id.rb_color_black;
			break;
		case "gray":
			rdoId = R.id.rb_color_gray;
			break;
		case "kawaii":
			rdoId = R.id.rb_color_kawaii;
			break;
		case "sawayaka":
			rdoId = R.id.rb_color_sawayaka;
			break;
		default:
			rdoId = R.id.rb_color_cream;
			break;
		}
		// The activity's layout must contain the chosen radio button, since setChecked is called
		// without a null check.
		RadioButton btn = (RadioButton)activity.findViewById(rdoId);
		btn.setChecked(true);
	}
}
