/*
 * Lets the user reorder sort items by long-pressing and dragging, with OK and Cancel sharing one
 * click listener. onTouch records every finger position, so onItemLongClick can start a drag at
 * the press point. From then on, onTouch consumes the events, moves the floating preview, passes
 * the row under the finger to the adapter, and ends the drag on release or cancel.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 表示順選択画面<br>
 * タップで昇順/降順を切り替え、長押ししてドラッグで順位を入れ替える
 */
public class SortOptionActivity extends Activity
implements AdapterView.OnItemLongClickListener, View.OnTouchListener {

	private SortManager sortManager;	// 並び順設定
	private ArrayList sortItems;		// 表示中の並び替え項目（順位順）
	private SortListAdapter adapter;
	private ListView listView;
	private DragPreviewView dragPreview;	// ドラッグ中の行の表示

	private boolean dragging = false;	// ドラッグ中
	private int touchX, touchY;		// 最後のタッチ位置（ListView内）
	private int rowLeft, rowTop;		// つかんだ行の位置（ListView内）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_option);

		sortManager = new SortManager(this);
		sortItems = sortManager.getSortedItems();
		adapter = new SortListAdapter(this, getLayoutInflater(), sortItems);
		dragPreview = new DragPreviewView(this);

		listView = (ListView) findViewById(R.id.sort_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SortItemClickListener(adapter));
		listView.setOnItemLongClickListener(this);
		listView.setOnTouchListener(this);

		SortOptionClickListener listener = new SortOptionClickListener(this);
		findViewById(R.id.btn_sort_ok).setOnClickListener(listener);
		findViewById(R.id.btn_sort_cancel).setOnClickListener(listener);

		applyTheme(PreferenceManager.getDefaultSharedPreferences(this).getString("ini_value_color", ""));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the floating row if the screen is left in the middle of a drag.
		dragPreview.hide();
	}

	/**
	 * 並び順を保存する
	 * @return 1:成功、-1:失敗
	 */
	public long saveSortOrder() {
		return sortManager.saveOrder(sortItems);
	}

	/**
	 * 長押しされた行をつかむ
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectedPosition(position);
		// The grabbed row's offset within the list is kept for the whole drag, and touchX and
		// touchY still hold the press point recorded by onTouch.
		rowLeft = view.getLeft();
		rowTop = view.getTop();
		// Example: a row top of 120 with the finger at y 150 gives an offset of 30; a later move
		// to y 300 passes 180 to move.
		dragPreview.show(touchX - rowLeft, touchY - rowTop, view);
		dragging = true;
		return true;
	}

	/**
	 * つかんだ行を指の下の位置へ移動し、指を離したら放す
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Positions are recorded even when no drag is in progress, because a long press needs the
		// latest press point.
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		if (!dragging) {
			// Returning false leaves normal scrolling, taps and long presses to the ListView.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragPreview.move(touchX - rowLeft, touchY - rowTop);
			int position = listView.pointToPosition(touchX, touchY);
			// Positions off the rows, such as below the last item, leave the order unchanged.
			if (position != AdapterView.INVALID_POSITION) {
				adapter.moveItem(position);
				adapter.notifyDataSetChanged();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPreview.hide();
			adapter.clearSelection();
			dragging = false;
			break;
		}
		// While dragging, every event is consumed, so the list does not scroll under the finger.
		return true;
	}

	// 背景色の設定
	private void applyTheme(String usingTheme) {
		// Only the theme's main background color is applied on this screen.
		ThemeColors colors = new ThemeManager().getThemeColors(usingTheme);
		int back = getResources().getColor(colors.mainBack);
		((LinearLayout) findViewById(R.id.container_sort)).setBackgroundColor(back);
	}
}
