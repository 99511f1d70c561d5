/*
 * Holds one entry of a library listing, either a folder (type 0) or a book (type 1), with its id,
 * parent id, display name and detail text. assignBooksToParent and moveFolders choose items by
 * getType. The selection flag starts false and changes only through setSelected.
 */
package com.ixvelio.mybookmanager;

public class LibraryItem {
	
	// フォルダは0、書籍は1
	private int mType;
	private long mId;
	private long mParentId;
	private String mName;
	private long mPosition;
	private String mDetail;
	private int mChildCount;
	private Boolean mSelected;
	private BookInfo mBookInfo;

	public BookInfo getBookInfo() {
		return mBookInfo;
	}

	public LibraryItem(int type, long id, long parentid, String name, long position, String detail, int childCount, BookInfo bookInfo) {
		mType = type;
		mId = id;
		mParentId = parentid;
		mName = name;
		mPosition = position;
		mDetail = detail;
		mChildCount = childCount;
		mSelected = false;
		mBookInfo = bookInfo;
	}
	public int getType(){
		return mType;
	}
	public void setName(String name) {
		mName = name;
	}
	public void setSelected(boolean isSelected) {
		mSelected = isSelected;
	}
	public long getId() {
		return mId;
	}
	public long getParentId() {
		return mParentId;
	}
	public String getName() {
		return mName;
	}
	public String getDetail() {
		return mDetail;
	}
	public int getChildCount(){
		return mChildCount;
	}
	public boolean isSelected() {
		return mSelected;
	}
}
