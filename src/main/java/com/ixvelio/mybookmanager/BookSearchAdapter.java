/*
 * Shows web search results as list rows. addItem wraps each field map in a SearchResult, and
 * getView fills a recycled row holder with title, author, publisher and category, date and price,
 * caption, check mark, note and a thumbnail. Thumbnails are fetched by a ThumbnailLoader after the
 * image view's tag is set to the image URL, so a reused row ignores a late result for an older
 * URL. setThemeName picks the colors that getView applies; until it is called, rows keep their
 * layout colors.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * BookSearchAdapter
 * 　Web検索結果の「本」をリストに表示するアダプタ
 */

public class BookSearchAdapter extends BaseAdapter{
	/**
	 * Holds SearchResult objects; getView casts each entry back to SearchResult.
	 */
	private ArrayList items;									// リスト項目
	private LayoutInflater inflater;							// レイアウトインフレータ
	private Context context = null;
	public  BookDatabaseHelper dbHelper = null;								// プログラム連携（メソッド呼び出し用）
	private ThemeManager themeManager;
	/**
	 * Stays null until setThemeName runs; getView recolors rows only when it is set, and
	 * applyThemeColors reads it directly.
	 */
	private ThemeColors colors = null;
	private String keyword;

	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 * @param dbHelper	プログラム間連携用クラス
	 * @param inflater	レイアウトインフレータ
	 */
	public BookSearchAdapter(Context context, BookDatabaseHelper dbHelper, LayoutInflater inflater) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.inflater = inflater;
		this.items = new ArrayList();
		themeManager = new ThemeManager();

	}
	
	private String formatField(String baseword, String suffix) {
		return formatField(baseword, suffix, "");
	}

	private String formatField(String baseword, String suffix, String prefix) {
		// An empty base returns an empty string so a prefix or suffix never appears on its own;
		// e.g. ("abc", " ") gives "abc " but ("", " ") gives "".
		if (baseword.equals("")) {
			return "";
		} else {
			StringBuilder expression = new StringBuilder();
			expression.append(prefix);
			expression.append(baseword);
			expression.append(suffix);
			return expression.toString();
		}
	}
	
	public void clearItems() {
		items.clear();
	}
	
	public void applyThemeColors(View parentView) {
		Resources res = parentView.getResources();
		LinearLayout view = (LinearLayout)parentView.findViewById(R.id.view_item_web);
		view.setBackgroundResource(colors.listItem);
		int textColor = res.getColor(colors.listText);

		TextView textView;
		// Every id here must exist in the row layout passed in, since each found view is recolored
		// without a check.
		int [] idArray = {R.id.bookName,
				R.id.sort_number,
				R.id.etcInfo,
				R.id.etcExp,
				R.id.etcCaption
		};
		
		for (int id: idArray) {
			textView = (TextView)parentView.findViewById(id);
			textView.setTextColor(textColor);
		}
	}

	public void setThemeName(String keyword) {
		this.keyword = keyword;
		if (themeManager != null) {
			colors = themeManager.getThemeColors(this.keyword);
		}
		// Redraws the visible rows so they pick up the new colors.
		notifyDataSetChanged();
	}

    /**
     * Adding does not call notifyDataSetChanged.
     */
    public void addItem(LinkedHashMap params, Boolean status, String inmode) {
    	SearchResult item = new SearchResult(params, status, inmode);
        items.add(item);
    }


	/**
	 * 項目数の取得
	 * @return 項目数
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 現在アクションの番号からアイテム取得
	 * @return アイテム
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * 位置からIDの取得
	 * @return 項目ID
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the item.
		return position;
	}

	/**
	 * Viewオブジェクト（ListViewの１項目）を取得
	 * @return Viewオブジェクト
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SearchResult item = (SearchResult)getItem(position);
					
		// A row view is inflated only when there is none to reuse; a reused view gives back its
		// holder from the tag, so the lookups below run once per view.
		if(convertView == null){
			holder = new ViewHolder();
			
   		    convertView = inflater.inflate(R.layout.view_item_web_search, null);
   		    holder.waitBar = (ProgressBar)convertView.findViewById(R.id.WaitBar);
   		    holder.thumbImage = (ImageView)convertView.findViewById(R.id.ImageThumb);
   		    holder.nameText = (TextView)convertView.findViewById(R.id.bookName);
   		    holder.infoText = (TextView)convertView.findViewById(R.id.etcInfo);
   		    holder.expText = (TextView)convertView.findViewById(R.id.etcExp);
   		    holder.captionText = (TextView)convertView.findViewById(R.id.etcCaption);
   		    holder.sortNumberText = (TextView)convertView.findViewById(R.id.sort_number);
   		    
			holder.statusImage = (ImageView)convertView.findViewById(R.id.status);
			holder.inmodeText = (TextView)convertView.findViewById(R.id.inmode);
			holder.shopButton = (ImageButton)convertView.findViewById(R.id.btn_shop);

			convertView.setTag(holder);

		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Shown numbers are 1-based: position 0 shows "1".
		String numberText = String.valueOf(position + 1);
		holder.sortNumberText.setText(numberText);

		LinkedHashMap params = item.getRow();
		
		// タイトル
		holder.nameText.setText(params.get("title").toString());
   		
		// 著者・出版社・カテゴリ
   		StringBuilder expDetail = new StringBuilder();
   		// Each non-empty field gets a trailing space and empty ones add nothing; e.g. author "A",
   		// no publisher, category "C" gives "A C ".
   		expDetail.append(formatField((String)params.get("author"), " "));
   		expDetail.append(formatField((String)params.get("publisher"), " "));
   		expDetail.append(formatField((String)params.get("category"), " "));
   		holder.infoText.setText(expDetail.toString());

   		// 説明
   		expDetail.setLength(0);		// バッファクリア
   		expDetail.append(formatField((String)params.get("published_date"), "  "));
		String price = (String)params.get("price");
		// This not-for-sale text stays when the price string is empty or parses to zero.
		String priceStr = context.getResources().getString(R.string.book_not_for_sale);
		if (price.length() > 0) {
			float newPrice = Float.parseFloat(price);
			if (newPrice != 0) {
				String newPriceStr;
				// A whole price drops its decimals: "1200" parses to 1200.0, fraction 0, shown as
				// "1200"; "12.5" is shown as "12.5".
				float fraction = newPrice % 1;
				if (fraction == 0) {
					newPriceStr = String.valueOf((int)newPrice);
				} else {
					newPriceStr = String.valueOf(newPrice);
				}
				// The currency code gets a colon only when present: code "XYZ" with 1200 gives
				// "XYZ:1200", no code gives just "1200".
				priceStr = formatField(formatField((String)params.get("currency_code"), ":") + formatField(newPriceStr, ""), "");
			}
		}
		// Wraps the price text in brackets followed by two spaces, e.g. "【XYZ:1200】  ".
		expDetail.append(formatField(priceStr, "】  ", "【"));
   		holder.expText.setText(expDetail.toString());

		
		// インターネット拡張情報
		holder.captionText.setText((String)params.get("item_caption"));

		// チェック状態
		if(item.isChecked())
			holder.statusImage.setVisibility(View.VISIBLE);
		else
			holder.statusImage.setVisibility(View.GONE);

		// ステータス
		holder.inmodeText.setText(item.getNote());		

		// サムネイル
   		holder.waitBar.setVisibility(View.VISIBLE);
   		// Every bind first resets to spinner plus placeholder, so a recycled row does not show the
   		// previous item's thumbnail while loading.
   		holder.thumbImage.setVisibility(View.GONE);
   		holder.thumbImage.setImageDrawable(context.getResources().getDrawable(
		        R.drawable.noimage));
		try {
			String imgPath = (String)params.get("img_url");
			if (imgPath.isEmpty() || imgPath.length() <= 0){
				// A pending loader for the row's previous item no longer matches this tag.
				holder.thumbImage.setTag(imgPath);
	   			holder.waitBar.setVisibility(View.GONE);
	   			holder.thumbImage.setVisibility(View.VISIBLE);
			} else {
				// The tag must be set before the loader is built, because the loader reads it as
				// its URL and later compares it to decide whether to show the image.
				holder.thumbImage.setTag(imgPath);
				
   				// 非同期処理の起動
	   			(new ThumbnailLoader(this, holder.thumbImage, holder.waitBar)).execute(new String[]{imgPath});
			}
		} catch(Exception e1) {
			// Any failure above, such as a missing img_url entry, hides the spinner and leaves the
			// placeholder visible.
			holder.waitBar.setVisibility(View.GONE);
			holder.thumbImage.setVisibility(View.VISIBLE);
		}
	   		
		// The shop button and the wait bar carry the row's SearchResult in their tags, so code
		// holding either view can reach the item.
		holder.shopButton.setTag(item);

		if (colors != null) {
			this.applyThemeColors(convertView);
		}

		holder.waitBar.setTag(item);

		return convertView;
	}

}
