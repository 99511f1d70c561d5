/*
 * Dispatches clicks from the main activity's toolbar to a FolderAdapter and to optional callbacks.
 * Four toggle buttons each show or hide their own panel, and collapseToggles first closes the
 * other panels and sets view mode 0. Navigation, reload, cut, paste and selection buttons act
 * directly on the adapter. Add-book, search, sort, web and JAN code buttons call listeners given
 * through the setters and do nothing until one is set. Folder creation and multi-delete go through
 * dialogs whose handlers receive this object, and the barcode button shows either a help dialog or
 * an external scanner, depending on a flag kept in private preferences.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class ToolbarClickListener implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult; the activity's result handler has to match
	 * this value to recognise scan results.
	 */
	final private int scanRequestCode = 2;
	/**
	 * Name of the private preferences file holding the barcode help flag, read by readHelpViewFlag
	 * and written by saveHelpViewFlag.
	 */
	private final String prefsFileName = "main.dat";
	/**
	 * Key of that flag inside the preferences file.
	 */
	private final String helpViewKey = "BARCODE_HELP_VIEW";

	private ActionListener bookAddListener = null;
	private NavigationListener searchListener = null;
	private SelectionListener sortListener = null;
	private UpdateListener webListener = null;
	private RefreshListener jancodeListener = null;
	private ItemSelectedListener selectionListener = null;
	/**
	 * Adapter every action operates on; it also supplies the activity used to find views and show
	 * dialogs, and CreateFolderListener reaches it through this field.
	 */
	FolderAdapter host;
	
	public ToolbarClickListener(FolderAdapter host){
		this.host = host;
	}
	
	/**
	 * The OK button hands the edit box to CreateFolderListener, which reads the name only when
	 * pressed; Cancel has no handler and just closes the dialog.
	 */
	private void showCreateFolderDialog(){
		// 編集ボックスを作る
        MainActivity context = host.getActivity();
        final EditText editView = new EditText(context);

    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_folder_create);
        builder.setMessage(R.string.msg_folder_create);
        builder.setView(editView);
        builder.setPositiveButton(R.string.btn_folder_create_ok, new CreateFolderListener(this, editView));
        builder.setNegativeButton(R.string.btn_folder_create_cancel, null);
        builder.show();
	}
	
	/**
	 * Closes every toggle panel except the one for id, using a fixed map from toggle id to panel
	 * id; e.g. pressing tgl_book_save closes the folder move, book search and etc panels if open
	 * but leaves its own.
	 */
	private void collapseToggles(int id){
		HashMap<Integer, Integer> toggleList = new HashMap<Integer, Integer>();
		toggleList.put(R.id.tgl_folder_move, R.id.btn_c_folder_move);
		toggleList.put(R.id.tgl_book_save, R.id.btn_c_book_save);
		toggleList.put(R.id.tgl_book_search, R.id.btn_c_book_search);
		toggleList.put(R.id.tgl_etc, R.id.btn_c_etc);
		for (Map.Entry<Integer, Integer> entry : toggleList.entrySet()) {
            if (entry.getKey().intValue() != id) {
            	ToggleButton toggleButton = (ToggleButton) host.getActivity().findViewById(entry.getKey());
            	LinearLayout collapsePanel = (LinearLayout) host.getActivity().findViewById(entry.getValue());
                // Only checked toggles are touched, so panels already closed are left as they are.
                if (toggleButton.isChecked()) {
                    toggleButton.setChecked(false);
                    collapsePanel.setVisibility(View.GONE);
                }
            }
        }
		// Runs on every call, even when no panel was open.
		host.setViewMode(0);
	}
	
	/**
	 * A ToggleButton flips its checked state before its click listener runs, so the panel here
	 * simply follows the new state.
	 */
	private void toggleSection(int id, int panelId){
		// 全てのボタンを一旦「閉じて」マルチ選択のモードも解除する。
		collapseToggles(id);
		
    	// 選択されたトグルボタンとコラムを取得する
    	ToggleButton toggle = (ToggleButton) host.getActivity().findViewById(id);
    	LinearLayout tglSection = (LinearLayout) host.getActivity().findViewById(panelId);
    	
    	// トグルボタンの状態によって、コラムの表示・非表示を切り替える
    	if (toggle.isChecked()) { 
        	tglSection.setVisibility(View.VISIBLE);
        } else {
        	tglSection.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Stores the flag read by readHelpViewFlag; commit writes it before returning.
	 */
	void saveHelpViewFlag(Boolean helpview){
		SharedPreferences prefs = host.getActivity().getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(helpViewKey, helpview);
        editor.commit();
	}
	
	/**
	 * cutSelected returns how many selected items were cut; zero gets an error toast, while any
	 * other count shows the paste button, a toast such as "2 " plus the cut text, and a return to
	 * view mode 0.
	 */
	private void showCutResult(){
		Context context = host.getActivity();
		int cutCount = host.cutSelected();
		if(cutCount == 0){
			Toast.makeText(context, context.getResources().getString(R.string.err_pop_nodata), 
					Toast.LENGTH_SHORT).show();
        } else {
			// 貼り付けボタンを表示する
			Button pasteBtn = (Button)host.getActivity().findViewById(R.id.btn_u_paste);
			pasteBtn.setVisibility(View.VISIBLE);
        	// カット件数をトーストで表示する
			Toast.makeText(context, cutCount + " " + 
        			context.getResources().getString(R.string.msg_pop_cut_count), Toast.LENGTH_SHORT).show();
        	host.setViewMode(0);
        }
	}
	
	/**
	 * pasteHere returns the number of items pasted; for zero nothing changes, so the paste button
	 * stays visible.
	 */
	private void pasteItems(){
		// 貼り付けボタンを非表示にする
    	MainActivity activity = host.getActivity();
    	int pastedCount = host.pasteHere();
    	if(pastedCount > 0){
    		Button pasteBtn = (Button)activity.findViewById(R.id.btn_u_paste);
    		pasteBtn.setVisibility(View.GONE);
    		// Icons are updated and the list reloaded and redrawn so the pasted items appear.
    		host.updateToolbarIcons();
    		host.reload();
    		host.notifyDataSetChanged();
    		
        	// 貼り付け件数をトーストで表示する
    		Toast.makeText(activity, pastedCount + 
            		activity.getResources().getString(R.string.msg_pop_paste_count) + " " + 
            		activity.getResources().getString(R.string.msg_pop_complete), Toast.LENGTH_SHORT).show();
    	}	
	}
	
	/**
	 * Counts the selected items first; with none it shows an error toast, otherwise a caution
	 * dialog whose OK button hands this object to DeleteConfirmListener2.
	 */
	private void confirmMultiDelete(){
		Context context = host.getActivity();
		int deleteCount = host.countSelected();
		if(deleteCount == 0){
			Toast.makeText(context, context.getResources().getString(R.string.err_pop_nodata), 
					Toast.LENGTH_SHORT).show();
        } else{
			// 削除処理確認メッセージボックスを表示
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.title_multi_delete));
			builder.setIcon(R.drawable.caution);
			builder.setMessage(context.getResources().getString(R.string.msg_multi_delete_1) + "\n" + "\n" + 
					context.getResources().getString(R.string.msg_multi_delete_2) + "\n" + 
					context.getResources().getString(R.string.msg_multi_delete_3));
			builder.setPositiveButton(context.getResources().getString(R.string.btn_multi_delete_ok), 
					new DeleteConfirmListener2(this));
			builder.setNegativeButton(context.getResources().getString(R.string.btn_multi_delete_cancel), null);
			builder.show();
        }
	}
	
    /**
     * Starts the ZXing scanner app with a SCAN intent limited to one-dimensional codes; the result
     * comes back to the activity under scanRequestCode.
     */
    final void startBarcodeScanner() {
    	Activity activity = host.getActivity();
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // With an explicit package, the intent can only go to that app, so when it is not
        // installed ActivityNotFoundException is thrown and the install prompt below is shown.
        intent.setPackage("com.google.zxing.client.android");
        intent.putExtra("SCAN_MODE", "ONE_D_MODE");

        try {
            activity.startActivityForResult(intent, scanRequestCode);
        } catch (ActivityNotFoundException e) {
        	// バーコードリーダーが端末内に見つからなかった場合の処理
	       new AlertDialog.Builder(activity) 
	        .setTitle(R.string.title_scanner_error)
	        .setMessage(R.string.msg_scanner_error)
	        .setPositiveButton(R.string.btn_scanner_positive, new ScannerInstallListener(this))
	        .setNegativeButton(R.string.btn_scanner_negative, new DismissListener2(this))
	        .show();
    	}
    }
	
	/**
	 * Shows the barcode help layout in a dialog whose OK and Cancel buttons hand this object to
	 * ReloadClickListener and ResetClickListener.
	 */
	private void showBarcodeDescription(){
		Activity activity = host.getActivity();
		// バーコード読み取りの説明ダイアログを表示
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.lbl_barcode_title));
		builder.setIcon(R.drawable.caution);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View addLayout = inflater.inflate(R.layout.alert_barcode_description, null);
		
		builder.setPositiveButton(activity.getResources().getString(R.string.brn_barcode_description_ok), new ReloadClickListener(this));
		builder.setNegativeButton(activity.getResources().getString(R.string.brn_barcode_description_cancel), new ResetClickListener(this));
		builder.setView(addLayout);
		builder.show();
	}
	
	/**
	 * Defaults to true, so the help dialog appears on every barcode press until a false value has
	 * been saved.
	 */
	private Boolean readHelpViewFlag(){
		Activity activity = host.getActivity();
		Boolean helpDisp = true;
		SharedPreferences prefs = activity.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		helpDisp = prefs.getBoolean(helpViewKey, helpDisp);
		return helpDisp;
	}
	
	public void setBookAddListener(ActionListener listener){
		bookAddListener = listener;
	}

	public void setSelectionListener(ItemSelectedListener listener){
		selectionListener = listener;
	}

	public void setJancodeListener(RefreshListener listener){
		jancodeListener = listener;
	}

	public void setSortListener(SelectionListener listener){
		sortListener = listener;
	}

	public void setSearchListener(NavigationListener listener){
		searchListener = listener;
	}

	public void setWebListener(UpdateListener listener){
		webListener = listener;
	}
	
	/**
	 * Dispatches on the clicked view's id; ids without a case are ignored.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		switch(view.getId()){
			case R.id.tgl_folder_move:
				toggleSection(id, R.id.btn_c_folder_move);
		        break;
			case R.id.tgl_book_save:
				toggleSection(id, R.id.btn_c_book_save);
		        break;
			case R.id.tgl_book_search:
				toggleSection(id, R.id.btn_c_book_search);
		        break;
			case R.id.tgl_etc:
				toggleSection(id, R.id.btn_c_etc);
		        break;
			// These five buttons only forward to their listeners; with no listener set a press
			// does nothing.
			case R.id.btn_u_jancode:
				if(jancodeListener!=null)
					jancodeListener.onJancodeSearch();
				break;
			case R.id.btn_u_web:
				if(webListener!=null)
					webListener.onWebSearch();
				break;
			case R.id.btn_u_book_plus:
				if(bookAddListener!=null)
					bookAddListener.onAddBook();
				break;
			case R.id.btn_u_search:
				if(searchListener!=null)
					searchListener.onKeywordSearch();
				break;
			case R.id.btn_u_sort_down:
				if(sortListener!=null)
					sortListener.onSortOptions();
				break;
			case R.id.btn_u_reload:
				// Each reload or navigation step is followed by notifyDataSetChanged so the list
				// view redraws the adapter's new contents.
				host.reload();
				host.notifyDataSetChanged();
				break;
			case R.id.btn_u_power:
				// The power button finishes the activity.
				host.getActivity().finish();
				break;
			case R.id.btn_u_paste:
				pasteItems();	
				break;
			case R.id.btn_u_home:
				host.goRoot();
				host.notifyDataSetChanged();
				break;
			case R.id.btn_u_up:
				host.goUp(null);
				host.notifyDataSetChanged();
				break;
			case R.id.btn_u_multi_select:
				// Mode 1 is left again by the cancel button, a successful cut or any toggle press,
				// all of which set mode 0.
				host.setViewMode(1);
				break;
			case R.id.btn_u_select_all:
				host.selectAll(true);
				// The selection listener gets null because the change covers the whole list rather
				// than one item.
				if(selectionListener!=null)
					selectionListener.onItemSelected(null);
				break;
			case R.id.btn_u_select_non:
				host.selectAll(false);
				if(selectionListener!=null)
					selectionListener.onItemSelected(null);
				break;
			case R.id.btn_u_cancel:
				host.setViewMode(0);
				break;
			case R.id.btn_u_cut:
				showCutResult();
				break;
			case R.id.btn_u_trashbox:
				confirmMultiDelete();
				break;
			case R.id.btn_u_folder_plus:
				showCreateFolderDialog();
				break;
			// The open button and the color box's close button share a case, since both toggle the
			// color box.
			case R.id.btn_u_change_color:
			case R.id.btn_close_colorbox:
				host.getActivity().toggleColorBox();
				break;
			case R.id.btn_u_barcode:
				// ヘルプ表示設定が有効なら説明を表示し、無効ならバーコードスキャナーを起動する。
				if(readHelpViewFlag()){
					showBarcodeDescription();
				}else{
					startBarcodeScanner();	
				}		
			    break;
			case R.id.btn_u_prev:
				host.goBack();
				host.notifyDataSetChanged();
				break;
			case R.id.btn_u_next:
				host.goForward();
				host.notifyDataSetChanged();
				break;
			default: break;
		}
	}
}
