/*
 * Loads book rows from the database into a list of LibraryItem objects and draws them as list
 * rows. loadBooks takes a raw SQL WHERE clause, appends the ORDER BY from SortManager, and turns
 * each row into a type 1 item carrying a BookInfo with its decoded cover; reload reruns the last
 * clause. Selection flags live on those items, and getItems hands out the same list, so
 * DeleteBooksTask and the select-all and count methods all share one state. setMode switches
 * between normal and multi-select display and toggles controls on the hosting Activity, and
 * setThemeName supplies the colours getView applies.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BookListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public BookDatabaseHelper dbHelper = null;
	private Context context = null;
	/**
	 * Holds LibraryItem objects; loadBooks clears and refills this same instance rather than
	 * replacing it, so a list obtained from getItems stays current.
	 */
	private ArrayList items;

	/**
	 * Last WHERE clause given to loadBooks, which reload runs again.
	 */
	private String searchCondition;
	private String themeName;
	public BookCollection resultStore = null;
	/**
	 * Folder key passed to setFilteredBooks; nothing in this class reassigns it.
	 */
	private long folderId = -2;
	/**
	 * getView draws the selection line only in mode 1, while setMode hides the multi-select button
	 * for any nonzero value.
	 */
	private int mode = 0;	// 0:通常、1:複数選択

	private ThemeManager styleFactory;
	/**
	 * Stays null until setThemeName runs; getView skips applyColors while it is null.
	 */
	private ThemeColors colorStyle = null;

	private SortManager sqlBuilder;

	/**
	 * コンストラクタ
	 */
	public BookListAdapter(Context context, BookDatabaseHelper dbHelper, LayoutInflater inflater) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.inflater = inflater;
		styleFactory = new ThemeManager();

		items = new ArrayList();
		resultStore = new BookCollection();
		sqlBuilder = new SortManager(context);
	}

	/**
	 * Appends suffix only to a non-empty value, e.g. ("A", " ") gives "A " and ("", " ") gives "",
	 * so empty fields leave no stray separators; value must not be null because equals is called
	 * on it.
	 */
	private String concatIfPresent(String value, String suffix) {
		if (value.equals("")) {
			return "";
		} else {
			return value + suffix;
		}
	}

	/**
	 * Shows exactly one of the two controls: true shows the multi-select button and hides the
	 * horizontal toolbar, false does the opposite; both views must exist in the activity's layout.
	 */
	private void setMultiSelectVisible(Activity activity, Boolean visibleFlg) {
		int buttonVisibility;
		int toolbarVisibility;
		if (visibleFlg == true) {
			buttonVisibility = Button.VISIBLE;
			toolbarVisibility = Button.GONE;
		} else {
			buttonVisibility = Button.GONE;
			toolbarVisibility = Button.VISIBLE;
		}

		Button btn = (Button)activity.findViewById(R.id.btn_syssearch_u_multi_select);
		HorizontalScrollView contentsScrollView = (HorizontalScrollView)activity.findViewById(R.id.buttons_syssearch_multi);
		btn.setVisibility(buttonVisibility);
		contentsScrollView.setVisibility(toolbarVisibility);
	}

	public ArrayList getItems() {
		return items;
	}

	/**
	 * Entering mode 1 first snapshots the current items into resultStore. The context must be an
	 * Activity because the button toggle goes through getActivity, and the final notify redraws
	 * rows so their selection lines follow the new mode.
	 */
	public void setMode(int modeValue) {
		if (modeValue == 1) {
			resultStore.setFilteredBooks(folderId, items);
		}

		Boolean showSelectButton;
		if (modeValue != 0) {
			showSelectButton = false;
		} else {
			showSelectButton = true;
		}
		mode = modeValue;

		// リストモードの場合はButtonを表示
		setMultiSelectVisible(getActivity(), showSelectButton);
		this.notifyDataSetChanged();
	}

	/**
	 * Requires colorStyle to be non-null; getView checks this before calling. It runs for every
	 * drawn row, so each recycled row takes the current theme.
	 */
	public void applyColors(View parentView) {
		// 行の背景色
		Resources res = parentView.getResources();
		LinearLayout rlListItem = (LinearLayout)parentView.findViewById(R.id.view_item_main);
		rlListItem.setBackgroundResource(colorStyle.listItem);

		// 選択表示行の背景色
		int selectColor  = res.getColor(colorStyle.listSelBack);
		TextView selectLine = (TextView)parentView.findViewById(R.id.select_line_main);
		selectLine.setBackgroundColor(selectColor);

		// 書籍名、etcInfo、includeFile、datetimeText、bdateTextの色
		int itemFontColor  = res.getColor(colorStyle.listText);
		int[] colorTextViews = {
			R.id.bookName,
			R.id.etcInfo,
			R.id.includeFile,
			R.id.datetimeText,
			R.id.bdateText
		};

		int len = colorTextViews.length;
		for (int i=0; i<len; i++) {
			TextView wkTxt = (TextView)parentView.findViewById(colorTextViews[i]);
			wkTxt.setTextColor(itemFontColor);
		}

		// 選択表示行のフォントカラー
		int selectFontColor  = res.getColor(colorStyle.listSelText);
		selectLine.setTextColor(selectFontColor);
	}

	/**
	 * Items of any other type, such as folders, keep their current flag; the notify redraws the
	 * selection lines.
	 */
	public void setAllSelected(Boolean selectFlg) {
		LibraryItem item;
		Iterator i = items.iterator();
		while (i.hasNext()) {
			item = (LibraryItem) i.next();
			// 書籍のみ対象
			if (item.getType() == 1) {
				item.setSelected(selectFlg);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Picks the theme colours by name, so rows are redrawn.
	 */
	public void setThemeName(String keyword) {
		themeName = keyword;
		if (styleFactory != null) {
			colorStyle = styleFactory.getThemeColors(themeName);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Clears items, then builds SELECT ... WHERE queryWhere ORDER BY ..., with queryWhere inserted
	 * as raw SQL, so the caller must pass a valid condition. Returns the number of rows read. If
	 * the database cannot be opened it returns 0 with the list already empty and no redraw; if the
	 * query or a row fails, the error is shown as a toast and the rows added before it remain.
	 */
	public int loadBooks(String queryWhere) {
		searchCondition = queryWhere;
		int rowCount = 0;
		SQLiteDatabase db;

		items.clear();
		// Maps column names to cursor indexes; each lookup below is cast to Integer and used as
		// the cursor column.
		LinkedHashMap columns = dbHelper.bookTable.getColumnIndexes();

		// ソート条件の読み込み
		sqlBuilder.ensureLoaded();

		try {
			db = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			return rowCount;
		}

		// SQL文の作成
		StringBuilder sb = new StringBuilder();
		sb.append(dbHelper.bookTable.buildSelectSql());
		sb.append(" WHERE ");
		sb.append(queryWhere);
		sb.append(" ORDER BY ");
		sb.append(sqlBuilder.buildOrderBy());

		try {
			Cursor cursor = db.rawQuery(sb.toString(), null);
			while (cursor.moveToNext()) {
				long pk ;
				long folderPk ;
				String title;
				String createdAt;

				pk = cursor.getLong((Integer)columns.get("_id"));
				folderPk = cursor.getLong((Integer)columns.get("parent_id"));
				title = cursor.getString((Integer)columns.get("title"));

				createdAt = cursor.getString((Integer)columns.get("c_dtm"));		// 登録日付

				byte[] imageBytes;
				imageBytes = cursor.getBlob((Integer)columns.get("img"));
				Bitmap bitmap = null;
				BitmapFactory.Options opt = null;
				// A null or empty blob leaves cover null, and getView then shows the noimage
				// drawable; decodeByteArray also returns null for data it cannot decode.
				if (imageBytes == null) {
					bitmap = null;
				} else if (imageBytes.length == 0) {
					bitmap = null;
				} else {
					opt = new BitmapFactory.Options();
					bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opt);
				}
				rowCount++;

				BookInfo bookInfo = new BookInfo();
				bookInfo.cover = bitmap;
				bookInfo.subtitle = cursor.getString((Integer)columns.get("subtitle"));
				bookInfo.isbn = cursor.getString((Integer)columns.get("isbn"));
				bookInfo.author = cursor.getString((Integer)columns.get("author"));
				bookInfo.publisher = cursor.getString((Integer)columns.get("publisher"));
				bookInfo.category = cursor.getString((Integer)columns.get("category"));
				bookInfo.publishedDate = cursor.getString((Integer)columns.get("published_date"));
				bookInfo.currencyCode = cursor.getString((Integer)columns.get("currency_code"));
				bookInfo.price = cursor.getFloat((Integer)columns.get("price"));
				bookInfo.previewLink = cursor.getString((Integer)columns.get("preview_link"));
				bookInfo.inmode = cursor.getString((Integer)columns.get("inmode"));
				bookInfo.bdate = cursor.getString((Integer)columns.get("bdate"));

				// LibraryItem 1件を作成
				LibraryItem book = new LibraryItem(1, pk, folderPk, title, 0L, createdAt, 0, bookInfo);
				items.add(book);
			}
			cursor.close();
			// Runs once, after every row has been added.
			this.notifyDataSetChanged();	// ListViewの更新
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			// Closes the database on every path once it was opened, including after a failed
			// query.
			db.close();
		}
		return rowCount;
	}

	/**
	 * The context given to the constructor must be an Activity, or this cast throws
	 * ClassCastException.
	 */
	public Activity getActivity(){
		return (Activity)context;
	}

	/**
	 * Stops at the first selected item of any type; an empty list gives false.
	 */
	public Boolean hasSelection() {
		LibraryItem item;
		Boolean returnValue = false;
		Iterator i = items.iterator();
		while (i.hasNext()) {
			item = (LibraryItem) i.next();
			if (item.isSelected()) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Counts selected items of every type; DeleteBooksTask uses this as its progress maximum.
	 */
	public int countSelected() {
		LibraryItem item;
		int returnValue = 0;
		Iterator i = items.iterator();
		while (i.hasNext()) {
			item = (LibraryItem) i.next();
			if (item.isSelected()) {
				returnValue++;
			}
		}
		return returnValue;
	}

	/**
	 * Returns what setMode(1) or saveSelection last stored, not the live items.
	 */
	public ArrayList getResultList() {
		return resultStore.getBooks();
	}

	public int saveSelection() {
		return resultStore.setFilteredBooks(folderId, items);
	}

	public int getMode() {
		return mode;
	}

	@Override
	public int getCount() {
		// 項目数を返す
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// 選択した項目を返す
		return items.get(position);
	}

	/**
	 * Returns the row position, not the database id, so ids change when the list reloads.
	 */
	@Override
	public long getItemId(int position) {
		// 選択した項目のIDを返す
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
		BookViewHolder2 holder;
		if (convertView == null) {
			holder = new BookViewHolder2();
			convertView = inflater.inflate(R.layout.view_item_main, null);

			holder.thumbnail = (ImageView) convertView.findViewById(R.id.small_img);
			holder.title = (TextView) convertView.findViewById(R.id.bookName);
			holder.detail = (TextView) convertView.findViewById(R.id.etcInfo);
			holder.fileInfo = (TextView) convertView.findViewById(R.id.includeFile);
			holder.dateText = (TextView) convertView.findViewById(R.id.bdateText);
			holder.dateTimeText = (TextView) convertView.findViewById(R.id.datetimeText);
			holder.detailButton = (Button) convertView.findViewById(R.id.btn_detail);

			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder2) convertView.getTag();
		}

		// 今表示すべきデータを取得する
		LibraryItem item;
		item = (LibraryItem)getItem(position);

		boolean selectFlag = item.isSelected();

		// 複数選択モードで選択済みの場合のみ表示
		TextView tv_select_line_main = (TextView) convertView.findViewById(R.id.select_line_main);
		// The selection line shows only for a selected row in mode 1; every other case hides it,
		// which also resets recycled rows.
		if (mode == 1) {
			if (selectFlag == true) {
				tv_select_line_main.setVisibility(TextView.VISIBLE);
			} else {
				tv_select_line_main.setVisibility(TextView.GONE);
			}
		} else {
			tv_select_line_main.setVisibility(TextView.GONE);
		}

		// thumbnailのpaddingを指定
		holder.thumbnail.setPadding(0, holder.thumbnail.getPaddingTop(), holder.thumbnail.getPaddingRight(), holder.thumbnail.getPaddingBottom());

		// titleを取得したデータ(item)から設定する
		holder.title.setText(item.getName());


		// btn_detailは非表示
		holder.detailButton.setVisibility(Button.GONE);

		// フォルダ以外
		if (item.getType() != 0) {
			BookInfo bookInfo = item.getBookInfo();

			StringBuilder sb = new StringBuilder();
			sb.append(concatIfPresent(bookInfo.subtitle, " "));
			sb.append(concatIfPresent(bookInfo.author, " "));
			sb.append(concatIfPresent(bookInfo.publisher, " "));
			sb.append(concatIfPresent(bookInfo.category, ""));
			sb.append("\n");

			// 価格は０以外になった場合のみ表示
			float price = bookInfo.price;
			// A price of exactly 0 leaves out both the currency and the price.
			if (price != 0) {
				String strPrice;

				// Whole prices drop the decimal part, so 1200.0 shows as "1200" while 12.5 stays
				// "12.5".
				if (price % 1 == 0) {
					strPrice = String.valueOf((int)price);
				} else {
					strPrice = String.valueOf(price);
				}

				sb.append(concatIfPresent(bookInfo.currencyCode, ":"));
				sb.append(concatIfPresent(strPrice, "  "));
			}

			sb.append(concatIfPresent(bookInfo.publishedDate, ""));
			// The folder name is looked up in the database each time the row is drawn.
			sb.append("　[ " + dbHelper.folderTable.getFolderName(item.getParentId()) + " ]");

			holder.detail.setText(sb.toString());
			holder.fileInfo.setText(bookInfo.inmode);
			holder.dateText.setText(bookInfo.bdate);

			Bitmap cover = bookInfo.cover;
			if (cover == null) {
				holder.thumbnail.setImageResource(R.drawable.noimage);
			} else {
				holder.thumbnail.setImageBitmap(cover);
			}
		}
		// Set for every row, folders included.
		holder.dateTimeText.setText(item.getDetail());

		// 行の配色
		if (colorStyle != null) {
			applyColors(convertView);
		}
		return convertView;
	}

	/**
	 * loadBooks notifies only when the query succeeds, so this extra notify also redraws after a
	 * failed load.
	 */
	public int reload() {
		int count = loadBooks(searchCondition);
		this.notifyDataSetChanged();
		return count;
	}
}
