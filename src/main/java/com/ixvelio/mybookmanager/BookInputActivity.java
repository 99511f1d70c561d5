/*
 * Edits one book record: onCreate reads the "id" and "parent_id" extras, where id -1 starts a
 * blank entry with preference defaults, -3 refills the views from the extras bundle, and any other
 * id loads the row from the database. fieldMap pairs each input view with a column name and drives
 * saving, loading, restoring and search filling, so it is filled before any of those run.
 * coverImage holds the cover shared by loading, restoring, camera or gallery results, the search
 * and saveBook. An ISBN search runs as loader 0: searchIsbn sets its arguments, onCreateLoader
 * starts a BookSearchLoader, and onLoadFinished passes the result to handleIsbnResult.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookInputActivity extends Activity implements LoaderManager.LoaderCallbacks {
    /**
     * Assigned in onCreate before the other methods read it; being static, all instances of the
     * activity share the object assigned last.
     */
    static SharedPreferences preferences;

    private final int mode = 0;
    private BookDatabaseHelper dbHelper = null;
    private ImageEncoder imageUtil = null;
    private LoaderManager loaderManager = null;
    /**
     * Filled from the "ini_value_inmode" preference; when non-empty it is written into the inmode
     * field for new and restored books.
     */
    private String defaultInmode = "";
    private String defaultCategory = "";
    /**
     * Null means no cover: saveBook then stores an empty string in img, and onCreate shows the
     * noimage drawable instead.
     */
    private Bitmap coverImage;
    /**
     * -1 marks a new book and -3 a restored one; only a positive value makes saveBook update
     * instead of insert and lets deleteBook remove a row. It is also passed to the duplicate ISBN
     * check.
     */
    private long bookId = -1;
    /**
     * Written to parent_id on save and used in onCreate to show the folder path; loadBook replaces
     * it with the stored value.
     */
    private long parentId = -1L;
    /**
     * Both arrays are built on the first open of their chooser and then kept for the activity's
     * life, so they are not rebuilt while this screen stays open.
     */
    String[] inmodeOptions;
    String[] categoryOptions;
    /**
     * Keys are view ids and values are column names; as a LinkedHashMap, every loop over it visits
     * fields in the order fillFieldMap puts them.
     */
    private LinkedHashMap fieldMap = new LinkedHashMap();
    /**
     * Created once by showProgress and reused on later searches; handleIsbnResult dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Zero-pads to a four-digit year and two-digit month and day joined by slashes, the layout the
     * date pickers later cut apart at offsets 0-4, 5-7 and 8-10. The month is printed as given, so
     * callers add 1 to Calendar.MONTH.
     */
    final String formatDate(int year, int month, int day) {
        return (new StringBuilder().append(String.format("%1$04d" , year)).append("/")
                .append(String.format("%1$02d", month)).append("/")
                .append(String.format("%1$02d", day)).toString());
    }

    /**
     * Adds point to a running integer kept under the key named by advPrefereceKey, treating a
     * missing entry as 0; commit writes it synchronously before returning.
     */
    private void addAdvCount(int point) {
        String key = getResources().getString(R.string.advPrefereceKey);
        int count = preferences.getInt(key, 0);
        count += point;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, count);
        edit.commit();
        return;
    }

    /**
     * Accepts a length from googlebooks_barcode_len inclusive up to barcode_len exclusive, and
     * rejects strings starting with barcode_start_with. searchIsbn uses the result to choose
     * between a direct volume link and a query search.
     */
    final boolean isIsbnLength(String isbn) {
        boolean ret = false;
        int maxLength = Integer.parseInt(getResources().getString(R.string.barcode_len));
        int minLength = Integer.parseInt(getResources().getString(R.string.googlebooks_barcode_len));
        if (isbn.length() >= minLength
                && isbn.length() < maxLength && !isbn.startsWith(getResources().getString(R.string.barcode_start_with))) ret = true;
        return ret;
    }

    //// halder to handle field variables and IDs /////////////////////////
    private void fillFieldMap() {
        // Only bdate and edate are Buttons; every other key is read and written as an EditText by
        // the loops below, so a new entry here needs an EditText view or a matching case in those
        // switches.
        fieldMap.put(R.id.txt_book_title, "title");
        fieldMap.put(R.id.txt_book_subtitle, "subtitle");
        fieldMap.put(R.id.txt_book_isbn, "isbn");
        fieldMap.put(R.id.txt_book_author, "author");
        fieldMap.put(R.id.txt_book_publisher, "publisher");
        fieldMap.put(R.id.txt_book_category, "category");
        fieldMap.put(R.id.txt_book_published_date, "published_date");
        fieldMap.put(R.id.txt_book_currency_code, "currency_code");
        fieldMap.put(R.id.txt_book_price, "price");
        fieldMap.put(R.id.txt_book_page_count, "page_count");
        fieldMap.put(R.id.txt_book_language, "language");
        fieldMap.put(R.id.txt_book_preview, "preview_link");
        fieldMap.put(R.id.txt_book_buy_date, "bdate");
        fieldMap.put(R.id.txt_book_readed_date, "edate");
        fieldMap.put(R.id.txt_book_memo, "memo");
        fieldMap.put(R.id.txt_book_inmode, "inmode");
    }

    /////// view element get functions //////////////////////////////////////////////////////////
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getResources().getString(R.string.msg_searching));
        }
        progressDialog.show();
        return;
    }

    final void saveAndFinish() {
        Boolean isDuplicate = false;
        String isbn = ((EditText) findViewById(R.id.txt_book_isbn)).getText().toString();
        // The check runs only for a non-empty ISBN and passes bookId along with it. When it
        // reports a match, a toast is shown and the screen stays open.
        if (isbn.length() > 0 && dbHelper.bookTable.findDuplicateIsbn(isbn, bookId) > 0) {
            isDuplicate = true;
            Toast.makeText(this, getResources().getString(R.string.err_isbn_existed), Toast.LENGTH_SHORT).show();
        }
        if (!isDuplicate) {
            long newBookId = saveBook();
            // saveBook returns the row id on success; an update that touched no row gives 0 and
            // failures give a negative code, all of which end with result -2. The screen closes in
            // both cases.
            if (newBookId > 0) {
                Intent intent = new Intent(this, WebSearchActivity.class);
                intent.putExtra("id", newBookId);
                setResult(1, intent);
            } else setResult(-2);
            finish();
        }
        return;
    }

    private void updateShopButton() {
        Button shopBtn = (Button) findViewById(R.id.btn_book_shop);
        String uri = ((EditText) findViewById(R.id.txt_book_preview)).getText().toString();
        // Visibility is recomputed only where this is called, in onCreate and after an ISBN fill,
        // not while the link is being typed.
        if (uri.length() > 0) shopBtn.setVisibility(View.VISIBLE);
        else shopBtn.setVisibility(View.GONE);
        return;
    }

    final void openPreview() {
        String url = ((EditText) findViewById(R.id.txt_book_preview)).getText().toString();
        if (url.length() > 0) {
            // An empty link and any exception while parsing or starting the viewer, such as no app
            // able to open the URI, both end in the same link error toast.
            try {
                Uri previewUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, previewUri);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.err_googlebooks_link), Toast.LENGTH_LONG).show();
            }
        } else Toast.makeText(this, getResources().getString(R.string.err_googlebooks_link), Toast.LENGTH_LONG).show();
        return;
    }

    private void setImageClickListener() {
        ImageView imageView = (ImageView) findViewById(R.id.book_image);
        imageView.setOnClickListener(new ImagePreviewListener(this, imageView));
        return;
    }

    final void confirmDelete() {
        String title = ((EditText) findViewById(R.id.txt_book_title)).getText().toString();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.title_book_delete));
        dialog.setIcon(R.drawable.caution);

        // The title is shown in brackets ahead of the two message lines; the negative button has
        // no listener, so it only closes the dialog.
        String message = "[" + title + "] " + getResources().getString(R.string.msg_book_delete_1)
                + "\n" + getResources().getString(R.string.msg_book_delete_2);
        dialog.setMessage(message);
        DialogInterface.OnClickListener deleteListener = new ResultFinishListener(this);
        dialog.setPositiveButton(getResources().getString(R.string.btn_book_delete_ok), deleteListener);
        dialog.setNegativeButton(getResources().getString(R.string.btn_book_delete_cancel), null);
        dialog.show();
    }

    /**
     * Modes from the inmode table come first in their own order. Modes used by books follow, but
     * only those not already in that list. Duplicates among the books' modes are not removed.
     */
    private void buildInmodeList() {
        ArrayList<String> modelist = new ArrayList<String>();
        List<String> masterModes = dbHelper.inmodeTable.listInmodeNames();
        List<String> bookModes = dbHelper.bookTable.listInmodes();
        for (int i = 0; i < masterModes.size(); i++) modelist.add(masterModes.get(i));
        for (int i = 0; i < bookModes.size(); i++) {
            String inmode = bookModes.get(i);
            if (!masterModes.contains(inmode)) modelist.add(inmode);
        }
        inmodeOptions = modelist.toArray(new String[0]);
        return;
    }

    private void buildCategoryList() {
        List<String> list = dbHelper.bookTable.listCategories();
        categoryOptions = list.toArray(new String[0]);
        return;
    }
    /////// end of view element get functions //////////////////////////////////////////////////////////
    /////// date select //////////////////////////////////////////////////////////
    final void showBuyDatePicker() {
        String inputStr = ((Button) findViewById(R.id.txt_book_buy_date)).getText().toString();
        int year, month, day;
        // Text shorter than ten characters, such as an empty or cleared button, opens the picker
        // on today; otherwise the yyyy/MM/dd text is cut at fixed offsets. The month is reduced by
        // one because DatePickerDialog counts months from 0, so "03" becomes 2.
        if (inputStr.length() < 10) {
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            year = Integer.parseInt(inputStr.substring(0, 4));
            month = Integer.parseInt(inputStr.substring(5, 7)) - 1;
            day = Integer.parseInt(inputStr.substring(8, 10));
        }
        DatePickerDialog dialog = new DatePickerDialog(this, buyDateListener, year, month, day);
        dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.msg_date_clear), new ConfirmListener(this));
        dialog.show();
        return;
    }

    private void setDefaultBuyDate() {
        // A missing preference counts as "0", which means prefill today; any other value leaves
        // the button's text as it is. Calendar.MONTH is 0-based, hence the + 1 before formatDate.
        String defalt = preferences.getString("ini_value_bdate", "0");
        if (defalt.equals("0")) {
            Calendar cal = Calendar.getInstance();
            String strToday = formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            ((Button) findViewById(R.id.txt_book_buy_date)).setText(strToday);
        }
        return;
    }

    final void clearBuyDate() {
        ((Button) findViewById(R.id.txt_book_buy_date)).setText("");
        return;
    }

    final void showReadDatePicker() {
        String inputStr = ((Button) findViewById(R.id.txt_book_readed_date)).getText().toString();
        int year, month, day;
        // Same parsing as showBuyDatePicker; only the date listener and the neutral button's
        // handler, RetryListener, differ.
        if (inputStr.length() < 10) {
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            year = Integer.parseInt(inputStr.substring(0, 4));
            month = Integer.parseInt(inputStr.substring(5, 7)) - 1;
            day = Integer.parseInt(inputStr.substring(8, 10));
        }
        DatePickerDialog dialog = new DatePickerDialog(this, readDateListener, year, month, day);
        dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.msg_date_clear), new RetryListener(this));
        dialog.show();
        return;
    }

    private void setDefaultReadDate() {
        // Same rule as the buy date, read from "ini_value_rdate".
        String defalt = preferences.getString("ini_value_rdate", "0");
        if (defalt.equals("0")) {
            Calendar cal = Calendar.getInstance();
            String strToday = formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            ((Button) findViewById(R.id.txt_book_readed_date)).setText(strToday);
        }
        return;
    }

    final void clearReadDate() {
        ((Button) findViewById(R.id.txt_book_readed_date)).setText("");
        return;
    }
    /////// end of date select //////////////////////////////////////////////////////////
    private void awardPoints() {
        // Called by saveBook after every insert or update that did not throw, whatever row result
        // it returned.
        addAdvCount(20);
    }
    // get value from view elements then save fields, image to db /////////////
    public long saveBook() {
        // Return codes: -9 when the database cannot be opened, -2 when anything below throws,
        // otherwise the insert result (new row id, or -1 from SQLiteDatabase.insert) or, for an
        // update, bookId when a row changed and 0 when none did.
        long ret = -9;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            return ret;
        }
        try {
            ContentValues values = new ContentValues();
            // parent_id comes from the field, not a view; every mapped column is stored as text,
            // with the two dates taken from their Button labels.
            values.put("parent_id", parentId);
            for (Iterator itr = fieldMap.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr.next();
                Integer viewid = (Integer) entry.getKey();
                String key = (String) entry.getValue();
                String value = "";
                switch (key) {
                    case "bdate":
                    case "edate":
                        value = ((Button) findViewById(viewid.intValue())).getText().toString();
                        break;
                    default:
                        value = ((EditText) findViewById(viewid.intValue())).getText().toString();
                }
                values.put(key, value);
            }
            // c_dtm is stamped on every save, insert or update alike; kk gives the hour as 1 to
            // 24.
            String timestamp = (String) DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance());
            values.put("c_dtm", timestamp);
            if (coverImage == null) values.put("img", "");
            else values.put("img", imageUtil.encodeBitmap(coverImage));

            // bookId -1 and -3 both fall to insert, so a restored book is saved as a new row.
            if (bookId > 0) {
                ret = db.update(BookTable.bookTableName, values, "_id=" + bookId, null);
                if (ret > 0) ret = bookId;
            } else {
                ret = db.insert(BookTable.bookTableName, null, values);
            }
            awardPoints();
        } catch (Exception e) {
            ret = -2;
        } finally {
            // Closed on success and failure alike; the early return above happens before there is
            // a database to close.
            db.close();
        }
        return ret;
    }

    // fill view elements from the book record; returns the given id when no record is found
    public long loadBook(long id) {
        long ret = -1;
        // Maps column names to cursor indexes; every lookup below assumes the select SQL returns
        // these columns.
        LinkedHashMap columns = dbHelper.bookTable.getColumnIndexes();
        SQLiteDatabase db;

        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return ret;
        }
        String sql = dbHelper.bookTable.buildSelectSql();
        sql += " WHERE _id=" + id;
        Cursor cursor;
        try {
            cursor = db.rawQuery(sql, null);
            // Only the first row is used. Without a row, the views keep their current text and
            // coverImage keeps its value.
            if (cursor.moveToNext()) {
                id = cursor.getLong((Integer) columns.get("_id"));
                parentId = cursor.getLong((Integer) columns.get("parent_id"));
                for (Iterator itr = fieldMap.entrySet().iterator(); itr.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    Integer viewid = (Integer) entry.getKey();
                    String key = (String) entry.getValue();
                    switch (key) {
                        case "bdate":
                        case "edate":
                            Button view = (Button) findViewById(viewid.intValue());
                            if (view != null) view.setText(cursor.getString(((Integer) columns.get(key)).intValue()));
                            break;
                        default:
                            EditText editText = (EditText) findViewById(viewid.intValue());
                            if (editText != null) editText.setText(cursor.getString(((Integer) columns.get(key)).intValue()));
                    }
                }
                // A null blob or one of at most one byte is treated as no image; any longer blob
                // is decoded as a bitmap.
                byte[] blob = cursor.getBlob((Integer) columns.get("img"));
                if (blob == null) coverImage = null;
                else if (blob.length <= 1) coverImage = null;
                else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    coverImage = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                }
            }
            ret = id;
            cursor.close();
        } catch (Exception e) {
            // -3 covers any failure after opening, including a missing column index; -1 is
            // returned only when the database cannot be opened.
            ret = -3;
        } finally {
            db.close();
        }
        return ret;
    }

    // fill view elements from a bundle; used when the id is -3
    public long restoreFields(Bundle savedInstanceState) {
        // Returns 0 when every field and the image were read, and -3 if anything throws, in which
        // case the fields set so far stay filled.
        long ret = -3;
        String value;
        try {
            for (Iterator itr = fieldMap.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr.next();
                Integer viewid = (Integer) entry.getKey();
                String key = (String) entry.getValue();
                value = savedInstanceState.getString(key);
                switch (key) {
                    case "bdate":
                    case "edate":
                        Button view = (Button) findViewById(viewid.intValue());
                        if (view != null) view.setText(value);
                        break;
                    default:
                        EditText editText = (EditText) findViewById(viewid.intValue());
                        if (editText != null) editText.setText(value);
                }
            }
            // img must be stored in the bundle as a Bitmap; a missing entry leaves coverImage
            // null.
            coverImage = (Bitmap) savedInstanceState.get("img");
            ret = 0;
        } catch (Exception e) {
        }
        return ret;
    }
    /////// end of fill views /////////////////////////////////////////////////////////////
    /////// isbn search /////////////////////////////////////////////////////////////
    public void handleIsbnResult(Loader loader, ArrayList items) {
        LinkedHashMap info;
        // The list needs at least two entries because only index 1 is read as the book's field
        // map; a null or shorter list shows the server error.
        if (items == null || items.size() <= 1) {
            Toast.makeText(this, getResources().getString(R.string.err_isbn_server), Toast.LENGTH_SHORT).show();
        } else {
            info = (LinkedHashMap) items.get(1);
            // Only loader 0, the ISBN search, is handled; other ids change nothing but still
            // dismiss the dialog.
            switch (loader.getId()) {
               case 0 :
                    // A result with an empty isbn counts as no hit. On a hit, every EditText field
                    // except inmode and memo is overwritten from the map by column name, and the
                    // buy and read dates are skipped too.
                    if (info != null && ((String) info.get("isbn")).length() > 0) {
                        for (Iterator itr = fieldMap.entrySet().iterator(); itr.hasNext(); ) {
                            Map.Entry entry = (Map.Entry) itr.next();
                            Integer viewid = (Integer) entry.getKey();
                            String key = (String) entry.getValue();
                            String value = "";
                            switch (key) {
                                case "inmode":
                                case "bdate":
                                case "edate":
                                case "memo":
                                    break;
                                default:
                                    EditText view = (EditText) findViewById(viewid.intValue());
                                    if (view != null) {
                                        value = (String) info.get(key);
                                        view.setText(value);
                                    }
                            }
                        }
                        Bitmap bitmap = (Bitmap) info.get("image");
                        // A result without a bitmap keeps the current cover instead of clearing
                        // it.
                        if (bitmap != null) {
                            coverImage = bitmap;
                            ((ImageView) findViewById(R.id.book_image)).setImageBitmap(bitmap);
                        }
                        updateShopButton();
                        Toast.makeText(this, getResources().getString(R.string.msg_isbn_complete), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.err_isbn_server), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
            }
        }
        // Dismissed on every path; searchIsbn showed it through showProgress before starting the
        // loader.
        progressDialog.dismiss();
    }

    public void searchIsbn(String isbn) {
        Bundle bundle = new Bundle();
        StringBuilder connectString = new StringBuilder();

        // For ISBN-length input the volume self link is fetched, and prevData and aftData wrap the
        // single returned volume in a volumes object with one item; other input uses a query
        // search with empty wrappers.
        if (isIsbnLength(isbn)) {
            connectString.append(getResources().getString(R.string.googleBooks_selflink_url) );
            connectString.append(isbn);
            bundle.putString("prevData", "{\n"
                    + " \"kind\": \"books#volumes\",\n"
                    + " \"totalItems\": 1,\n"
                    + " \"items\": [\n");
            bundle.putString("aftData", "]\n}\n");
        } else {
            connectString.append(getResources().getString(R.string.googleBooksUrl));
            connectString.append("?q=isbn:" + isbn);
            bundle.putString("prevData", "");
            bundle.putString("aftData", "");
        }
        bundle.putString("searchUrl", connectString.toString());
        showProgress();
        int loaderId = 0;
        // initLoader reuses an existing loader with the same id and ignores new arguments, so
        // loader 0 is destroyed first to make onCreateLoader run with this bundle.
        Loader loader = loaderManager.getLoader(loaderId);
        if (loader != null) loaderManager.destroyLoader(loaderId);
        loaderManager.initLoader(loaderId, bundle, this);
        return;
    }

    public long deleteBook() {
        // Returns -1 when the database cannot be opened or the book has no positive id, -2 on an
        // exception, otherwise the number of rows deleted.
        long ret = -1;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            return ret;
        }
        try {
            if (bookId > 0) ret = db.delete(BookTable.bookTableName, "_id=" + bookId, null);
        } catch (Exception e) {
             ret = -2;
        } finally {
            db.close();
        }
        return ret;
    }

    //// handle colors ////////////////////////////////////////////////////////////////////////////////
    public void applyBackgroundColor(String theme) {
        // Only the background of the container_book_input layout changes; onCreate passes the
        // ini_value_color preference as the theme name.
        ThemeManager mgr = new ThemeManager();
        ThemeColors color = mgr.getThemeColors(theme);
        int back = getResources().getColor(color.mainBack);
        LinearLayout frame = (LinearLayout) findViewById(R.id.container_book_input);
        frame.setBackgroundColor(back);
        return;
    }

    public void showImageSourceDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookInputActivity.this);
        // The item order fixes the index the listener receives: 0 for camera and 1 for gallery.
        ArrayList<String> changeMethods = new ArrayList<String>();
        changeMethods.add(getResources().getString(R.string.imgchange_camera)) ;
        changeMethods.add(getResources().getString(R.string.imgchange_gallery));
        String[] methods = changeMethods.toArray(new String[0]);
        alertDialogBuilder.setItems(methods, imageSourceListener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return;
    }

    /**
     * Built at field initialisation with this activity, so each instance has its own listeners.
     */
    DialogInterface.OnClickListener imageSourceListener = new ImagePickListener(this);
    DatePickerDialog.OnDateSetListener buyDateListener = new DatePickedListener(this);
    DatePickerDialog.OnDateSetListener readDateListener = new BookDateSetListener(this);

    //// overrides ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Cancelled or failed results are ignored and the cover stays unchanged.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            // ini_value_image_size picks the size limit passed to resizeBitmap: "0" gives 64, "1"
            // 128, "2" 200, and any other or missing value 400.
            String maxsize = preferences.getString("ini_value_image_size", "");
            int maxDimension = 400;
            switch (maxsize) {
                case "0":
                    maxDimension = 64;
                    break;
                case "1":
                    maxDimension = 128;
                    break;
                case "2":
                    maxDimension = 200;
                    break;
                default:
                    break;
            }
            // Request 100 reads the bitmap from the result's "data" extra; request 101 decodes the
            // image behind the returned content URI. Any failure shows a toast and leaves
            // coverImage as it was.
            if (100 == requestCode) {
                try {
                    Bundle extras = imageReturnedIntent.getExtras();
                    bitmap = (Bitmap) extras.get("data");
                    coverImage = imageUtil.resizeBitmap(bitmap, maxDimension);
                     ((ImageView) findViewById(R.id.book_image)).setImageBitmap(coverImage);
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.err_imgchange), Toast.LENGTH_LONG).show();
                }
            } else if (101 == requestCode) {
                try {
                    final Uri imageUri = imageReturnedIntent.getData();
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    coverImage = imageUtil.resizeBitmap(bitmap, maxDimension);
                    bitmap = coverImage;
                    ((ImageView) findViewById(R.id.book_image)).setImageBitmap(bitmap);
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.err_imgchange), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void onCategoryClick(View v) {
        // The category list is built from stored books on first use only.
        if (categoryOptions == null) buildCategoryList();
        String title = getResources().getString(R.string.book_select_category);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setItems(categoryOptions, new CategorySelectListener(this));
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_input);

        // The caller must supply extras; an absent id or parent_id reads as 0.
        Bundle bundle = getIntent().getExtras();
        bookId = bundle.getLong("id");
        parentId = bundle.getLong("parent_id");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultInmode = preferences.getString("ini_value_inmode", "");
        dbHelper = new BookDatabaseHelper(this);
        imageUtil = new ImageEncoder();
        loaderManager = getLoaderManager();
        int[] id_button = {
                R.id.btn_book_save, R.id.btn_book_shop, R.id.btn_book_img_change, R.id.btn_book_cancel,
                R.id.btn_book_delete, R.id.btn_book_isbn, R.id.txt_book_buy_date, R.id.txt_book_readed_date
        };
        // Every listed view, including the two date Buttons, gets a ButtonClickListener.
        for (int viewId : id_button) {
            View view = findViewById(viewId);
            view.setOnClickListener(new ButtonClickListener(this));
        }

        // Must run before loadBook or restoreFields, both of which iterate the map.
        fillFieldMap();
        Bitmap bitmap = null;
        // New book: the delete button is hidden and preference defaults fill inmode, category and
        // the two dates.
        if (bookId == -1) {
            View btnDelete = findViewById(R.id.btn_book_delete);
            btnDelete.setVisibility(View.GONE);
            if (defaultInmode.length() > 0) ((EditText) findViewById(R.id.txt_book_inmode)).setText(defaultInmode);
            if (defaultCategory.length() > 0) ((EditText) findViewById(R.id.txt_book_category)).setText(defaultCategory);
            setDefaultBuyDate();
            setDefaultReadDate();
        } else if (bookId == -3) {
            if (restoreFields(bundle) >= 0) {
                if (coverImage != null) bitmap = coverImage;
                if (defaultInmode.length() > 0) ((EditText) findViewById(R.id.txt_book_inmode)).setText(defaultInmode);
                setDefaultBuyDate();
                setDefaultReadDate();
            }
        } else {
            // The cover is shown only when loadBook reports a positive id.
            if (loadBook(bookId) > 0) {
                if (coverImage != null) bitmap = coverImage;
            }
        }
        updateShopButton();
        Bitmap image = bitmap;
        // Without a cover the noimage drawable is shown, but coverImage stays null, so saveBook
        // still stores an empty img.
        if (image == null) image = BitmapFactory.decodeResource(this.getResources(), R.drawable.noimage);
        ((ImageView) findViewById(R.id.book_image)).setImageBitmap(image);
        // The folder path is looked up from parentId, which loadBook may have replaced.
        String path = dbHelper.folderTable.getPathString(parentId);
        ((TextView) findViewById(R.id.book_folder_path)).setText(path);
        setImageClickListener();
        applyBackgroundColor(preferences.getString("ini_value_color", ""));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        // Loader 0 is the ISBN search, built from searchIsbn's bundle and the image size
        // preference; forceLoad starts the work at once. Other ids return null.
        Loader loader = null;
        switch (id) {
            case 0 :
                String uriText = bundle.getString("searchUrl");
                String imageSize = preferences.getString("ini_value_image_size", "");
                String prevData = bundle.getString("prevData");
                String aftData = bundle.getString("aftData");
                loader = new BookSearchLoader(this, uriText, BookJsonParser.TRUE, imageSize, prevData.toString(), aftData);
                loader.forceLoad();
                break;
            default:
        }
        return loader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book_input, menu);
        return true;
    }

    public void onInmodeClick(View v) {
        // Same lazy build as categories, in the merged order that buildInmodeList produces.
        if (inmodeOptions == null) buildInmodeList();
        String title = getResources().getString(R.string.book_select_inmode);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setItems(inmodeOptions, new InmodeSelectListener(this));
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's result is cast to an ArrayList and passed on as the search items.
        handleIsbnResult(loader, (ArrayList) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
