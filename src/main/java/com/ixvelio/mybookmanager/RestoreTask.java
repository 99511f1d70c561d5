/*
 * Rebuilds the database from a folder written by BackupTask, on a background thread. runRestore
 * calls restoreAll, which uses one transaction: it deletes and reloads the folder table, then the
 * book table, from their tab-separated .csv files. Then, for each book id, it looks in the image
 * subfolder for a .png, .bsw or .jpg file and stores it, re-encoded as PNG, in the img column. The
 * transaction is marked successful only after every step returns true, so endTransaction otherwise
 * rolls back all changes. The UI side mirrors BackupTask, and it also refreshes the folder
 * adapter.
 */
package com.ixvelio.mybookmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RestoreTask extends AsyncTask{
	// バックアップ関連の定数
	private final String delimiter = "\t";
	private final String csvExtension = ".csv";
	private final String imageFolder = "image";
	/**
	 * Unlike in BackupTask, these extensions include the dot, so path + bookId + pngExtension
	 * gives "12.png".
	 */
	private final String pngExtension = ".png";
	private final String bswExtension = ".bsw";
	private final String jpgExtension = ".jpg";
	private final String tmpExtension = ".tmp";
	
	private Context context;
	private ProgressDialog progressDialog; // 進捗の表示(更新)
	private FolderAdapter adapter; // 終了後に画面の最適化
	private OrientationLocker callback;
	/**
	 * This must be the same char that BackupTask writes in place of newlines.
	 */
	private char newlineReplacement = (char) 1; // 改行の置き換え文字
	
	private BookDatabaseHelper dbHelper = null;
	
	public RestoreTask(Context context, BookDatabaseHelper dbHelper, FolderAdapter adapter, ProgressDialog progressDialog, OrientationLocker callback){
		this.context = context;
		this.progressDialog = progressDialog;
		this.dbHelper = dbHelper;
		this.adapter = adapter;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute(){
		callback.lockOrientation();
	}

	protected void updateProgress(Integer... progress){
		progressDialog.setProgress(progress[0]);
	}
	
	
    public Integer runRestore(String... dir) {
        Integer result = null;
        // The restore runs while holding the context's monitor, like the backup, so two tasks that
        // share a context object run one after the other.
        synchronized (context) {
            try {
                // パスの設定
                String path = dir[0];
                publishProgress(new Integer[]{0}); // 処理開始時には0を表示
                // CSVと画像を使ってデータベースへのリストアを試行．
                Boolean restored = restoreAll(path);
                Log.d("ListViewTest", "完了");
                if (restored) {
                    result = 0;
                }
            } catch (Exception e) {
                Log.d("ListViewTest", "タスクで例外発生：" + e.toString());
            }
            // The result is 0 only when restoreAll returns true. Otherwise, including after an
            // exception, it stays null.
            return result;
        }
    }
	
    protected void showResult(Integer result) {
        progressDialog.dismiss();
        if (result != null) {
            String message = context.getResources().getString(R.string.msg_restore_result_success);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.caution)
                    .setTitle(R.string.title_restore)
                    .setMessage(R.string.msg_restore_result_fail)
                    .setCancelable(false)
                    .setPositiveButton(R.string.msg_ok, null)
                    .show();
        }
        // Calls setFolder with -1 and notifies the adapter, so the list is redrawn from the
        // restored tables whether the restore succeeded or failed.
        adapter.setFolder(-1L);
        adapter.notifyDataSetChanged();
        callback.resetOrientation();
    }
	
	// CSVファイルからのリストア．
	private Boolean restoreCsv(SQLiteDatabase db, String path, String tableName){
		Boolean result = true;
		path += tableName + csvExtension;
		// Maps each header column name to its position in the CSV line.
		HashMap csvColumnIndexes = new HashMap();
		FileInputStream fs;
		try {
			fs = new FileInputStream(path);
		} catch (Exception e2) {
			return false;
		}
		try {
			// Only columns found in both the live table and the CSV header are inserted. Extra CSV
			// columns are ignored, and table columns missing from the CSV get their defaults.
			List tableColumns = getColumnNames(db, tableName);
			InputStreamReader is = new InputStreamReader(fs, "UTF-8");
			BufferedReader r = new BufferedReader(is);
			String buffer;
			String []values;
			int column = 0;
			int srcIndex = 0, loopIndex = 0;
			ContentValues row = null;
			while ((buffer = r.readLine()) != null && result) {
				// The split drops trailing empty strings, e.g. "1\tA\t\t" gives ["1","A"]. Later
				// columns are then out of range and left unset.
				values = buffer.split(delimiter);
				if (loopIndex == 0) {
					// 1行目のカラム名と列番号を対応付ける．
					for (String key : values) {
						// The header names get indexes 0, 1, 2 and so on, in order.
						csvColumnIndexes.put(key, Integer.valueOf(column++));
					}
					// _id があることを確認するだけ．
					if (!csvColumnIndexes.containsKey("_id")) {
						result = false;
					} else {
						// リストアするので全件削除
						db.delete(tableName, "", null);
					}
				} else {
					row = new ContentValues();
					Iterator columnIt = tableColumns.iterator();
					while (columnIt.hasNext()) {
						Object columnName = columnIt.next();
						if (csvColumnIndexes.containsKey(columnName)) {
							srcIndex = (Integer) csvColumnIndexes.get(columnName);
							if (srcIndex >= 0 && srcIndex < values.length) {
								// Every value is put as a String. An empty field, including one
								// written for NULL, is restored as an empty string.
								row.put((String) columnName, unescapeNewlines(values[srcIndex]));
							}
						}
					}
					// An insert error returns -1, and that stops reading at the next line.
					long id = db.insert(tableName, null, row);
					if (id <= 0) {
						result = false;
					}
				}
				loopIndex++;
			}
			r.close();
		} catch (Exception e) {
			result = false;
			Log.d("ListViewTest", "エラー(restoreCsv):" + e.toString());
		}
		return result;
	}
	
	// CSVと画像からデータベース全体をリストアする．
	private Boolean restoreAll(String path){
		Boolean result = false;

		SQLiteDatabase db;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			return false;
		}

		// Everything from here to endTransaction is undone unless step 4 is reached.
		db.beginTransaction();
		// Step 0 restores folders and step 1 restores books. Step 2 does nothing, step 3 restores
		// images, and step 4 commits. The first step that returns false stops the loop.
		for (Integer tmpStep = 0; tmpStep <= 4; tmpStep++) {
			switch (tmpStep) {
			case 0:
				result = restoreCsv(db, path, FolderTable.folderTableName);
				break;
			case 1:
				result = restoreCsv(db, path, BookTable.bookTableName);
				break;
			case 2:
				break;
			case 3:
				// Image files are looked up under path + "image" + separator.
				path += imageFolder + File.separator;
				result = restoreImages(db, path);
				break;
			case 4:
				// result is still true from step 3, so the method returns true after the commit.
				db.setTransactionSuccessful();
				break;
			}
			if (!result) {
				break;
			}
		}
		// If setTransactionSuccessful was not called, this rolls back the deletes, inserts and
		// image updates.
		db.endTransaction();
		db.close();

		return result;
	}

    // 画像を復元する．
    private Boolean restoreImages(SQLiteDatabase db, String path) {
        Boolean result = true;
        Integer tmpResult;
        try {
            File dir = new File(path);
            // Asks the media scanner to scan the image folder path. Its callback is ignored.
            MediaScannerConnection.scanFile(context, new String[] { dir.getPath() }, new String[] { "image/png" },
                    new RestoreScanListener(RestoreTask.this));
        } catch (Exception e) {
            result = false;
            Log.d("ListViewTest", "Broadcast エラー:" + e.toString());
        }
        try {
            // Counts the books just restored, to set the progress maximum. A count of 0 is raised
            // to 1.
            Cursor countCursor = db.rawQuery("SELECT count(*) FROM " + BookTable.bookTableName, null);
            countCursor.moveToFirst();
            int itemCount = countCursor.getInt(0);
            // 0件の場合の対応
            if (itemCount == 0) {
                itemCount = 1;
            }
            countCursor.close();
            // プログレスバーの表示
            progressDialog.setMax(itemCount);
            Cursor cursor = db.rawQuery("SELECT _id FROM " + BookTable.bookTableName + " ORDER BY _id", null);
            int count = 0;
            Long bookId;
            while (cursor.moveToNext() && result) {
                count++;
                publishProgress(new Integer[]{count});
                bookId = cursor.getLong(0);
                String curImagePath = path + bookId;
                // PNG, BSW, JPGの順に試す．
                tmpResult = restoreImageFile(db, curImagePath, pngExtension, bookId, false);
                if (tmpResult == 1) {
                    tmpResult = restoreImageFile(db, curImagePath, bswExtension, bookId, true);
                    if (tmpResult == 1) {
                        tmpResult = restoreImageFile(db, curImagePath, jpgExtension, bookId, false);
                        // At the last extension only -1 aborts. A 1 here just leaves the book
                        // without an image.
                        if (tmpResult == -1) {
                            result = false;
                            break;
                        }
                    } else if (tmpResult < 0) {
                        result = false;
                        break;
                    }
                } else if (tmpResult < 0) {
                    result = false;
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            result = false;
            Log.d("ListViewTest", "エラー(restoreImage):" + e.toString());
        }
        return result;
    }
	
	// ファイルが無ければ1, 成功すれば0, エラーなら-1を返す．BSWは先頭1バイトを除いた一時ファイルを経由する．
	private int restoreImageFile(SQLiteDatabase db, String path, String extension, Long bookId, Boolean createTmpFile) {
		int returnCode = 1;
		String imagePath = path + extension;
		File file;
		FileInputStream fs;
		String readPath;
		String srcPath;
		if (createTmpFile){
			readPath = path + tmpExtension;
			srcPath = imagePath;
		} else {
			// An empty srcPath marks that no temporary copy is made or deleted.
			srcPath = "";
			readPath = imagePath;
		}
		try {
			if (new File(imagePath).exists()){
				if (!srcPath.equals("")){
					copyFileSkippingFirstByte(srcPath, readPath);
				}
				// デコードに失敗するとnull
				file = new File(readPath);
				fs = new FileInputStream(file);
				Bitmap bitImage = BitmapFactory.decodeStream(fs);
				// A file that can't be decoded leaves returnCode at 1, so the caller tries the
				// next extension.
				if (bitImage != null){
					ContentValues values = new ContentValues();
					values.put("img", toPngBytes(bitImage));
					// Any count that is not negative, including 0 rows matched, sets returnCode to
					// 0.
					long rowCount = db.update(BookTable.bookTableName, values, "_id=" + bookId, null);
					if (rowCount >= 0){
						returnCode = 0;
					}
				}
				fs.close();
				if (!srcPath.equals("")){
					file.delete(); // 一時ファイルを消す
				}
			}
		} catch (Exception e) {
			// Any exception, including one rethrown by copyFileSkippingFirstByte, makes the caller
			// abort the image step.
			returnCode = -1;
			Log.d("ListViewTest", "エラー(restoreImage):" + e.toString());
		}
		return returnCode;
	}
	
	// ファイルのコピー．存在しないファイルは作成しておく．
	private void copyFileSkippingFirstByte(String src, String dest){
		try {
		    InputStream in =new FileInputStream(src);
		    File out = new File(dest);
		    if (!out.exists()) {
		    	out.createNewFile(); // 存在しない場合には新規作成       
		    }
		    FileOutputStream fo = new FileOutputStream(out);
		    byte buf[]= new byte[1024];
		    int len = in.read(buf, 0 ,1024);
		    if (len != -1){ // 先頭の1バイト("0") を除く．
		    	// From the first chunk, bytes 1 to len-1 are written, e.g. 1023 of 1024 bytes,
		    	// dropping the byte that BackupTask prepended.
		    	fo.write(buf,1,len-1);
				while((len = in.read(buf, 0 ,1024))!=-1){
				    fo.write(buf,0,len);
				}
		    }
		    fo.flush();
		    fo.close();
		    in.close();
		} catch (Exception e) {
			throw new RuntimeException(e); // 呼び出し元で失敗として扱う
		}
	}
	
	// CSVからのリストアにさいし，改行を元に戻す．
	private String unescapeNewlines(String text){
		// Turns each newlineReplacement char back into "\n", reversing BackupTask's
		// escapeNewlines.
		return text.replaceAll(String.valueOf(newlineReplacement), "\n");
	}
	
	  /**
	   * Reads column names through a LIMIT 1 query, which works even on an empty table. It returns
	   * them as a mutable list.
	   */
	  private static List getColumnNames(SQLiteDatabase db, String table) {
	        List columnNames = null;
	        Cursor c = null;
	        try {
	            c = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
	            if (null != c) {
	                columnNames = new ArrayList(Arrays.asList(c.getColumnNames()));
	            }
	        } finally {
	            if (null != c)
	                c.close();
	        }
	        return columnNames;
	    }

    /**
     * Re-encodes any decoded image, including a JPG, as PNG bytes for the img column.
     */
    public byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    @Override
    public Object doInBackground(Object... params) {
        // params[0] is the backup folder path, which must end with a separator.
        return runRestore((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is 0 or null, as returned by runRestore.
        showResult((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // publishProgress is always given an Integer[], so this cast holds.
        updateProgress((Integer[]) values);
    }
}
