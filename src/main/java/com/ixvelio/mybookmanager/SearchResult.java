package com.ixvelio.mybookmanager;

import java.util.LinkedHashMap;

/**
 * Holds one search row's column map together with a checked flag and a note.
 */
public class SearchResult {
	private Boolean checked;
	private String note;
	private LinkedHashMap columnIndex;

	public SearchResult(LinkedHashMap columnIndex, Boolean checked, String note) {
		this.columnIndex = columnIndex;
		this.checked = checked;
		this.note = note;
	}

	public LinkedHashMap getColumnIndex() {
		return this.columnIndex;
	}

	/**
	 * Unchecking always clears the note; checking leaves it as it is.
	 */
	public void setChecked(Boolean val) {
		checked = val;
		if (val == false) {
			note = "";
		}
	}

	public void setNote(String val) {
		note = val;
	}

	public String getNote() {
		return this.note;
	}

	public Boolean isChecked() {
		return checked;
	}
}
