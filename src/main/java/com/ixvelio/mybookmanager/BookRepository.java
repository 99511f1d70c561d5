/*
 * Reads book records from the database helper's book table and turns each row into a LibraryItem
 * that carries a BookInfo. findBook opens the database, builds a select filtered by id, and passes
 * each cursor row to readBook along with the table's name-to-index map. readBook then fills the
 * item's fields and decodes the cover image.
 */
package com.ixvelio.mybookmanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.LinkedHashMap;

public class BookRepository {
	public BookDatabaseHelper dbHelper = null;
	public BookRepository(BookDatabaseHelper dbHelper){
		this.dbHelper = dbHelper;
	}

    /**
     * Each column position is looked up in hs by name, so the map must hold an Integer for every
     * column read here; a missing key unboxes null and throws. Page id and status are always 0,
     * and the item kind passed to LibraryItem is 1.
     */
    public LibraryItem readBook(Cursor cur,LinkedHashMap hs){
		long id = cur.getLong((Integer) hs.get("_id"));
		long parent_id = cur.getLong((Integer) hs.get("parent_id"));
		String title = cur.getString((Integer) hs.get("title"));
		long page_id = 0;
		String cdate = cur.getString((Integer) hs.get("c_dtm"));
 		int status = 0;
			
		byte[] imgarr = cur.getBlob((Integer) hs.get("img"));
		Bitmap bm = null;
		// A null or empty blob leaves the cover null; any other bytes go to decodeByteArray, which
		// also returns null when they cannot be decoded.
		if(imgarr == null) bm = null;
		else if(imgarr.length == 0) bm = null;
		else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			bm = BitmapFactory.decodeByteArray(imgarr, 0, imgarr.length,options);
		}
		String subtitle = cur.getString((Integer) hs.get("subtitle"));
		String isbn = cur.getString((Integer) hs.get("isbn"));
		String author = cur.getString((Integer) hs.get("author"));
		String publisher = cur.getString((Integer) hs.get("publisher"));
		String category = cur.getString((Integer) hs.get("category"));
		String pdate = cur.getString((Integer) hs.get("published_date"));
		String currency = cur.getString((Integer) hs.get("currency_code"));
		float price = cur.getFloat((Integer) hs.get("price"));
		String preview_link = cur.getString((Integer) hs.get("preview_link"));			
		String inmode = cur.getString((Integer) hs.get("inmode"));
		String bdate = cur.getString((Integer) hs.get("bdate"));
		BookInfo b = new BookInfo();
		b.cover = bm;
		b.subtitle = subtitle;
		b.isbn = isbn;
		b.author = author;
		b.publisher = publisher;
		b.category = category;
		b.publishedDate = pdate;
		b.currencyCode = currency;
		b.price = price;
		b.previewLink = preview_link;
		b.inmode = inmode;
		b.bdate = bdate;
		return new LibraryItem(1,id,parent_id,title,page_id,cdate,status,b);

    }
    /**
     * Returns null when the database cannot be opened or no row matches; if several rows match,
     * the last one read is kept.
     */
    public LibraryItem findBook(Long bookId){
		LibraryItem result = null;
    	SQLiteDatabase db;
    	try{
			db = dbHelper.getWritableDatabase();
    	}catch(Exception e){
    		return(result);
    	}
    	String sql = dbHelper.bookTable.buildSelectSql()+" WHERE _id="+bookId+" ORDER BY title";
		LinkedHashMap hs = dbHelper.bookTable.getColumnIndexes();
    	try{

    		Cursor cur = db.rawQuery(sql, null);
    		while(cur.moveToNext()) {
        		result = readBook(cur,hs);

        	}
    		cur.close();
    	}catch(Exception e){
    		// on a query failure, return whatever was read so far
    	}finally{
    		db.close();
    	}
        return(result);
    }


}
