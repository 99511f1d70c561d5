/*
 * Holds one result row as a column map with a checked flag and a note. Unchecking clears the note
 * to an empty string while checking keeps it, and setChecked needs a non-null value because it is
 * unboxed.
 */
package com.ixvelio.mybookmanager;

import java.util.LinkedHashMap;

public class SearchResult {
	private Boolean checked;
	private String note;
	private LinkedHashMap row;

	public SearchResult(LinkedHashMap row, Boolean checked, String note) {
		this.row = row;
		this.checked = checked;
		this.note = note;
	}

	public LinkedHashMap getRow() {
		return this.row;
	}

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
