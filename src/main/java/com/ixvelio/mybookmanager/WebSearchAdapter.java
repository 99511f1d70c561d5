/*
 * Backs the web search results list. addItem wraps each book's field map in a SearchResult.
 * getView binds a recycled row holder with the row number, title, a multi-line detail text, the
 * checked icon, and the result's note. Each bind resets the cover to a placeholder and starts a
 * ThumbnailLoadTask for the item's "img_url".
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WebSearchAdapter extends BaseAdapter{
	private Context context;	// アプリのコンテクスト
	private LayoutInflater inflater;	// レイアウトインフレータ
	/**
	 * Holds SearchResult objects in the order they were added.
	 */
	private ArrayList items;	// データ配列
	/**
	 * Public, because dialog handlers such as ClearSelectionListener delete books through it.
	 */
	public BookDatabaseHelper dbHelper = null;	// データ処理クラス

	// コンストラクタ
	public WebSearchAdapter(Context context,BookDatabaseHelper dataSource,LayoutInflater inflater) {
		this.context = context;

		this.dbHelper =dataSource;
		this.inflater = inflater;

		this.items = new ArrayList();
	}

	private String concatIfNotEmpty(String str,String suffix){
		return (str.equals("") ? "" : (str + suffix));
	}

	// リスト項目クリア処理
	public void clearItems(){
		items.clear();
	}

	// 項目追加処理
	public void addItem(LinkedHashMap<String,String> bookData,Boolean isDuplicated,String dispCurrency){
		SearchResult sr = new SearchResult(bookData, isDuplicated, dispCurrency);
		items.add(sr);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResult item = (SearchResult) getItem(position);
		BookListViewHolder holder;
        // A holder is created only when a new row is inflated; recycled rows get theirs back from
        // the tag.
        if (convertView == null) {
        	holder = new BookListViewHolder();
        	convertView = inflater.inflate(R.layout.view_item_web_search, null);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.WaitBar);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.ImageThumb);

            holder.titleView = (TextView) convertView.findViewById(R.id.bookName);
            holder.authorView = (TextView) convertView.findViewById(R.id.etcInfo);
            holder.publisherView = (TextView) convertView.findViewById(R.id.sort_number);
            holder.iconView = (ImageView)convertView.findViewById(R.id.status);

            holder.priceView = (TextView) convertView.findViewById(R.id.inmode);

        convertView.setTag(holder);

        }
		else{
			holder = (BookListViewHolder)convertView.getTag();
		}

        // 行番号をセット
        String num = String.valueOf(position + 1);
        // The 1-based row number is written into the holder's publisherView.
        holder.publisherView.setText(num);

		LinkedHashMap<String,String> book = item.getRow();
		// タイトル表示をセット
		String title = book.get("title").toString();
        holder.titleView.setText(title);

		// 著者等をセット
		StringBuilder bld = new StringBuilder();

		String str = concatIfNotEmpty(book.get("subtitle"),"　");
		bld.append(str);

		str = concatIfNotEmpty(book.get("author"),"　");
		bld.append(str);

		str = concatIfNotEmpty(book.get("publisher"),"　");
		bld.append(str);

		// Category is appended without the empty check and always ends the first line.
		str = book.get("category");
		bld.append(str + "\n");

		float price;
		String strPrice = book.get("price");
		// An empty price or a price of 0 omits both currency and price. "1200.0" shows as 1200 and
		// "9.99" stays 9.99, so with "JPY" the text is "JPY:1200" followed by two spaces.
		if(strPrice.length() > 0) {
			price = Float.parseFloat(strPrice);
			if (price != 0){
				if (price % 1 == 0.0) {
					strPrice = String.valueOf((int)price);
				}
				else {
					strPrice = String.valueOf(price);
				}
				str = concatIfNotEmpty(book.get("currency_code"),":");
				bld.append(str);

				str = concatIfNotEmpty(strPrice, "  ");
				bld.append(str);
			}
		}
		str = concatIfNotEmpty(book.get("published_date"),"");
		bld.append(str + "\n");

		str = book.get("item_caption");
		bld.append(str);

        holder.authorView.setText(bld.toString());

        // 重複有無
        if (item.isChecked())
        	holder.iconView.setVisibility(View.VISIBLE);
        else
        	holder.iconView.setVisibility(View.GONE);

        // 通貨表示
        holder.priceView.setText(item.getNote());

        // 書影表示
		holder.progressBar.setVisibility(View.VISIBLE);

		// The placeholder image and the spinner are set first so a recycled row never keeps the
		// previous item's cover.
		holder.thumbnail.setVisibility(View.GONE);
		holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.noimage));
		// If the task fails to start, the spinner is hidden and the placeholder image is shown
		// instead.
		try {
            new ThumbnailLoadTask(this,holder.thumbnail,holder.progressBar)
            	.execute(book.get("img_url"));
		} catch (Exception e) {
			// 非同期実行エラー
			holder.progressBar.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.VISIBLE);
		}
		return convertView;
	}


}
