/*
 * Holds a folder id and a list of library items, filled either with one item or with the selected
 * entries of another list. Each fill replaces both the previous items and the folder id. The list
 * can then be read, counted or cleared, or checked for type-0 items that fail the folder table's
 * parent check for a destination.
 */
package com.ixvelio.mybookmanager;

import java.util.ArrayList;

/*
 * BookCollection
 *     本のコレクション（アイテムリストあるいは単独の本）を保持するクラス
 *     　メソッド：setSingleBook/setFilteredBooksで設定した値を保持し、
 *     　他のクラスから使用する
 */
public class BookCollection {
	private long folderId;
	private ArrayList<LibraryItem> books;
	
	public BookCollection() {
		// Starts at -1 until one of the setters records a folder id.
		this.folderId = -1;
		books = new ArrayList<LibraryItem>();
	}
	
	public int setSingleBook(long folderId, LibraryItem book) {
		this.folderId = folderId;
		books.clear();
		books.add(book);
		return 1;
	}
	
	public int setFilteredBooks(long folderId, ArrayList<LibraryItem> src) {
		this.folderId = folderId;
		books.clear();
		int counter = 0;
		for (LibraryItem b: src) {
			// Only selected items are copied, so the returned count equals the new list size; e.g.
			// 5 items with 2 selected leaves 2 and returns 2.
			if (b.isSelected()) {
				books.add(b);
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * Returns the live list that the setters clear and refill, not a copy.
	 */
	public ArrayList<LibraryItem> getBooks() {
		return this.books;
	}
	
	public boolean containsUnmovableFolder(FolderTable folderTable, long destId) {
		if (this.books == null) {
			return false;
		} else {
			// 種別0の本で、移動先に対する判定が1未満のものがあればtrue
			for (LibraryItem b: this.books) {
				if (b.getType() == 0 && folderTable.isValidParent(destId, b.getId()) < 1) {
					return true;
				}
			}
			return false;
		}
	}
	
	public void clearBooks() {
		this.books.clear();
	}
	
	public int getBookCount() {
		return books.size();
	}
	
	public long getFolderId() {
		return this.folderId;
	}
}
