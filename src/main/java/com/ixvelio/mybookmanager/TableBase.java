/*
 * Base for the table classes. A subclass fills columns in defineColumns, and the create SQL, the
 * select SQL and the column index map all iterate that LinkedHashMap in insertion order, so index
 * n from getColumnIndexes is the nth column of buildSelectSql.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TableBase {

	protected BookDatabaseHelper dbHelper;
	protected LinkedHashMap columns = new LinkedHashMap();
	protected Context context;
	
	public String tableName;

	public TableBase(Context context, BookDatabaseHelper listDB) {
		this.context = context;
		dbHelper = listDB;
		// Runs after the columns field initializer, so subclasses can add entries; subclass field
		// initializers have not run yet at this point.
		defineColumns();
	}

	public String getTableName(){
	
		// Returns the public tableName field, which is null unless set; the table classes shown
		// override this method.
		return tableName;
	}

	public String buildCreateSql(){
		StringBuilder sql = new StringBuilder();
		// For mst_inmode with _id and name this yields "create table mst_inmode (_id integer
		// primary key autoincrement,name string not null);".
		sql.append("create table " + getTableName() + " (");

		String columnName;
		String columnType;
		int j = 0;
		for (Iterator i = columns.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			columnName = (String)entry.getKey();
			columnType = (String)entry.getValue();
			if (j>0)
				sql.append(",");
			sql.append(columnName);
			sql.append(" ");
			sql.append(columnType);
			j++;
		}
		sql.append(");");
		
		return sql.toString();
	}
	
	/**
	 * テーブルからすべて検索するSQLを生成します
	 * GROUP BY句、ORDER BY句、WHERE句などは別途付加してください
	 */
	public String buildSelectSql(){
		return "SELECT " + buildColumnList() + " FROM " + getTableName() + " ";
	}
	
	protected void defineColumns(){
	
}

	public LinkedHashMap getColumnIndexes(){
		LinkedHashMap columnIndexes = new LinkedHashMap();
		int index = 0;
		for(Iterator i = columns.entrySet().iterator(); i.hasNext();){
			Map.Entry entry = (Map.Entry)i.next();
			columnIndexes.put((String)entry.getKey(), index);
			index++;
		}
		return columnIndexes;
		
	}
	
	protected String buildColumnList() {
		StringBuilder sql = new StringBuilder();
		int j = 0;
		for (Iterator i = columns.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (j>0)
				sql.append(",");
			sql.append((String)entry.getKey());
			j++;
		}
		return sql.toString();
	}
	
	public void seedIfEmpty(){
		
	}
}
