/*
 * Exports the book database to a backup folder on a background thread. It creates the folder and
 * writes the folder and book tables as tab-separated UTF-8 .csv files, dropping the img column and
 * replacing newlines with char 1. It then writes each book's image blob to an image subfolder as a
 * PNG, or as a .bsw copy with one byte prepended when the preference "ini_value_backup_ext" is
 * "1". onPreExecute locks the orientation, progress updates go to the shared ProgressDialog, and
 * onPostExecute dismisses it, reports success or failure, and resets the orientation.
 */
package com.ixvelio.mybookmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BackupTask extends AsyncTask{
	// バックアップ関連の定数
	private final String delimiter = "\t";
	private final String csvExtension = ".csv";
	private final String imageFolder = "image";
	/**
	 * Joined with pngExtension or bswExtension to name image files, e.g. bookId 12 gives "12.png"
	 * or "12.bsw".
	 */
	private final String extensionDot = ".";
	private final String pngExtension = "png";
	private final String bswExtension = "bsw";
	
	private Context context;
	private ProgressDialog progressDialog; // 進捗の表示(更新)
	private OrientationLocker callback;
	/**
	 * Every "\n" inside a field becomes this char so each row stays on one line. RestoreTask uses
	 * the same char to turn it back.
	 */
	private char newlineReplacement = (char) 1; // 改行の置き換え文字
	
	private BookDatabaseHelper dbHelper = null;
	
	
	public BackupTask(Context context, BookDatabaseHelper dbHelper, ProgressDialog progressDialog, OrientationLocker callback){
		this.context = context;
		this.progressDialog = progressDialog;
		this.dbHelper = dbHelper;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute(){
		callback.lockOrientation();
	}
	
	/**
	 * Only progress[0] is used. It arrives on the UI thread through onProgressUpdate.
	 */
	protected void updateProgress(Integer... progress){
		progressDialog.setProgress(progress[0]);
	}

	/**
	 * Steps run in order and stop at the first one that returns false; the result is then null, so
	 * the user is shown failure. Step 3 does nothing.
	 */
	public Integer runBackup(String... dir) {
	    // The whole backup runs while holding the context's monitor, so other code synchronizing
	    // on the same context object waits until it ends.
	    synchronized (context) {
	        try {
	            // The path must end with a file separator, because names are appended directly, as
	            // path + tableName + ".csv".
	            String path = dir[0];
	            Boolean backuped = false;
	            publishProgress(new Integer[]{0}); // 処理開始時には0を表示
	            // ディレクトリ作成 → CSV書き出し → 画像書き出し(PNG or BSW)
	            for (int step = 0; step <= 4; step++){
	                switch(step){
	                case 0:
	                    backuped = makeDirectory(path);
	                    break;
	                case 1:
	                    backuped = backupCsv(path, BookTable.bookTableName);
	                    break;
	                case 2:
	                    backuped = backupCsv(path, FolderTable.folderTableName);
	                    break;
	                case 3:
	                    break;
	                case 4:
	                    // Image files go to dir[0] + "image" + separator, and this longer path is
	                    // passed to backupImages.
	                    path += imageFolder + File.separator;
	                    makeDirectory(path);
	                    backuped = backupImages(path);
	                    break;
	                }
	                // 失敗したらそれまで．
	                if (!backuped){
	                    break;
	                }
	            }
	            Log.d("ListViewTest", "完了");
	            // Success is 0 and failure is null. showResult only checks for null.
	            return backuped ? 0 : null;
	        } catch (Exception e) {
	            Log.d("ListViewTest", "タスクで例外発生："+e.toString());
	        }
	        return null;
	    }
	}
	
	protected void showResult(Integer result){
		progressDialog.dismiss();
		if (result != null){
			String message = context.getResources().getString(R.string.msg_backup_result_success);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(context)
				.setIcon(R.drawable.caution)
				.setTitle(R.string.title_backup)
				.setMessage(R.string.msg_backup_result_fail)
				.setCancelable(false)
				.setPositiveButton(R.string.msg_ok, null)
				.show();
		}
		callback.resetOrientation();
	}
	
	/**
	 * A SecurityException or a false return from mkdir counts as failure.
	 */
	private Boolean makeDirectory(String path){
		// A folder that already exists counts as success, and so does mkdir returning true.
		Boolean result = true;
		File file = new File(path);
		try {
			if(! file.exists()){
				result = file.mkdir();
			}
		} catch (SecurityException e) {
			result = false;
		}
		return result;
	}
	
	// CSVファイルへのバックアップ．
	private Boolean backupCsv(String path, String tableName){
		Boolean result = true;	// 戻り値
		path += tableName + csvExtension;
	    SQLiteDatabase db;
	    try {
	        // Each backupCsv call opens its own handle and closes it in the finally block or on
	        // the early return.
	        db = dbHelper.getReadableDatabase();
	    } catch (Exception e) {
	        return false;
	    }
		FileOutputStream fs;
		try {
			// Passing false truncates any earlier CSV of the same name instead of appending to it.
			fs = new FileOutputStream(path, false);
		} catch (Exception e2) {
			db.close();
			return false;
		}
		try {
			List columnNames = getColumnNames(db, tableName);
			// This removes by object, because the argument is a String. If there is no img column,
			// the list is unchanged.
			columnNames.remove("img");// 画像カラムは書き出さない．
			OutputStreamWriter os = new OutputStreamWriter(fs, "UTF-8");
			BufferedWriter w = new BufferedWriter(os);
			Iterator columnIterator = columnNames.iterator();
			while (columnIterator.hasNext()){
				w.write((String) columnIterator.next()+delimiter);
			}
			// The header row lists the exported column names, each followed by a tab, in the same
			// order as the SELECT built below.
			w.write("\n");
			// 検索SQLを手動で作成する
			String sql = "SELECT ";
			// Builds the select list in header order, e.g. columns [_id, title] give "SELECT
			// _id,title".
			for (int i = 0; i < columnNames.size(); i++){
			    sql += columnNames.get(i);
			    if (i < columnNames.size() - 1){
			        sql += ",";
			    }
			}
			Cursor cursor = db.rawQuery(sql + " FROM " + tableName + " ORDER BY _id", null);
			// Every value is followed by a tab, including the last one, e.g. "1\tA\t\n". Restore
			// splits on tabs, and the split drops trailing empty fields.
			while(cursor.moveToNext()){
				for(int i = 0; i < cursor.getColumnCount(); i++){
					// A NULL column is written as an empty field.
					String value = cursor.isNull(i) ? "" : escapeNewlines(cursor.getString(i));
					w.write(value+delimiter);
				}
				w.write("\n");
			}
            cursor.close();
			w.flush();
			w.close();
		} catch (Exception e) {
			result = false;
			Log.d("ListViewTest", "エラー(backupCsv):" + e.toString());
		} finally {
		    db.close();
		}
		return result;
	}
	
	  /**
	   * The LIMIT 1 query is used only for its column names. These come from the statement, so an
	   * empty table still yields them. The list is copied into an ArrayList so that callers can
	   * remove entries from it.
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

	// 画像のバックアップ．データベースの画像をファイルに書き出す．
	// PNG/BSWを生成するための親フォルダ
	private Boolean backupImages(String path){
		Boolean result = true;
		// 指定したディレクトリを空にする．
		if (!clearDirectory(path)){
			return false;
		}
		// 設定に応じて出力形式を決める．
		String backupExtension = pngExtension;
		Boolean useBsw = false;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String iniStr = settings.getString("ini_value_backup_ext", "0");
		// Any value other than "1" falls through to PNG.
		switch(iniStr){
			case "1":
				useBsw = true;
				backupExtension = bswExtension;
				break;
			default:// 0 
				useBsw = false;
				backupExtension = pngExtension;
				break;
		}
		SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return false;
        }
        try {
            // The row count becomes the progress maximum. A count of 0 is raised to 1 so the
            // maximum is never zero.
            Cursor countCursor = db.rawQuery("SELECT count(*) FROM " + BookTable.bookTableName, null);
            countCursor.moveToFirst();
            int itemCount = countCursor.getInt(0);
            // 0件の場合の対応
            if (itemCount == 0){
                itemCount = 1;
            }
            countCursor.close();
            progressDialog.setMax(itemCount);
            Cursor cursor = db.rawQuery("SELECT _id, img FROM " + BookTable.bookTableName + " ORDER BY _id", null);
            Long bookId;
            int count = 0, length;
            Bitmap image;
            FileOutputStream stream;
            // The loop stops after the first image that fails, because result is checked before
            // each row.
            while (cursor.moveToNext() && result) {
                // The counter advances for every row, including skipped ones, so progress ends at
                // the row count.
                count++;
                publishProgress(new Integer[]{count});
                bookId = cursor.getLong(0);
                byte[] blob = cursor.getBlob(1);
                // Books with no blob, or a blob of at most one byte, get no image file.
                if (blob == null || blob.length <= 1)
                    continue;
                length = blob.length;
                BitmapFactory.Options options = new BitmapFactory.Options();
                image = BitmapFactory.decodeByteArray(blob, 0, length, options);
                // The image is always written first as bookId + ".png" in the image folder.
                String imagePath = path + bookId + extensionDot + pngExtension;
                try {
                    stream = new FileOutputStream(imagePath);
                    // The quality value 100 has no effect on PNG output, because PNG is lossless.
                    image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                    if (useBsw) {
                        // copyFile writes the .bsw file and deletes the .png, so in BSW mode only
                        // the .bsw file remains.
                        copyFile(imagePath, path + bookId + extensionDot + backupExtension);
                    }
                } catch (Exception e) {
                    result = false;
                    Log.d("ListViewTest", "エラー (backupImage):" + e.toString());
                }
                try {
                    // Asks the media scanner to index imagePath as image/png. Completion goes to
                    // BackupScanListener, which does nothing.
                    File f = new File(imagePath);
                    MediaScannerConnection.scanFile(context, new String[]{f.getPath()}, new String[] {"image/png"},
                            new BackupScanListener(BackupTask.this));
                } catch (Exception e) {
                    result = false;
                    Log.d("ListViewTest", "Broadcast エラー:" + e.toString());
                }
            }
            cursor.close();
        } catch (Exception e) {
            result = false;
            Log.d("ListViewTest", "エラー(backupImage2):" + e.toString());
        } finally {
            db.close();
        }
		return result;
	}

	// ファイルのコピー．存在しない空ファイルを先に作っておく．先頭に"0"を1バイト付ける．
	private void copyFile(String src, String dest){
		try {
			InputStream in =new FileInputStream(src);
			File out = new File(dest);
			if (!out.exists()) {
				out.createNewFile(); // 存在しない場合には新規作成
			}
			FileOutputStream fo = new FileOutputStream(out);
			// 最初に"0"を1バイト書く
			byte[] zeroByte = new byte[1];
			// The prepended byte is the ASCII character '0'. RestoreTask's
			// copyFileSkippingFirstByte drops it again.
			zeroByte[0] = (byte) 0x30;
			fo.write(zeroByte, 0, 1);
			byte buf[]= new byte[1024];
			int len;
			while((len = in.read(buf, 0 , 1024))!=-1){
				fo.write(buf,0,len);
			}
			fo.flush();
			fo.close();
			in.close();
			// コピー元のファイルを消す
			new File(src).delete();
		} catch (Exception e) {
			throw new RuntimeException(e); // 呼び出し元で失敗として扱う
		}
	}
	private String escapeNewlines(String text){
		// As a regex, "\n" matches only the newline character itself, so every line feed in the
		// value is replaced.
		return text.replaceAll("\n", String.valueOf(newlineReplacement));
	}
	// (空のディレクトリを用意)
	// ディレクトリ内のファイルを消す．
	private Boolean clearDirectory(String path){
		Boolean result = true; // 戻り値
		File dir = new File(path);
		// ディレクトリを取得する
		File[] list = dir.listFiles();
		for (int i = 0; i < list.length; i++){
			// ディレクトリ内から1つずつ取り出す
			File file = list[i];
			// 削除するファイルパスをつくる
			String target = path + file.getName();
			// ファイルを削除する．失敗したら呼び出し元でfalse．
			if (!new File(target).delete()){
				result = false;
				break;
			}
		}
		return result;
	}

    @Override
    public Object doInBackground(Object... params) {
        // params[0] is the backup folder path that runBackup uses.
        return runBackup((String) params[0]);
    }
    @Override
    protected void onProgressUpdate(Object... values) {
        // The array given to publishProgress is an Integer[], so this cast holds.
        updateProgress((Integer[])values);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer)result);
    }
}
