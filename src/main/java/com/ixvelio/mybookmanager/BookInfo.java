package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;

/**
 * Plain holder for book data. Fields are package-private and are not checked.
 */
public class BookInfo {
	String title;		//【API】蔵書名
	String subtitle;	//【API】サブタイトル
	String isbn;			//【API】ISBN
	String author;		//【API】著者
	String publisher;	//【API】出版社
	String category;		//【API】カテゴリ
	String language;	//【API】言語
	String publishedDate; //【API】発行日
	Bitmap cover;		//【API】表紙画像
	String description;	//【API】概要
	float price;
	String infoLink;		//【API】情報URL
	String currencyCode;
	String previewLink;
	String inmode;
	String bdate;
}
