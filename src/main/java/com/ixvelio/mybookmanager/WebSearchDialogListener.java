/*
 * Both actions use activity.selectedId, which must be set before the dialog opens; any other
 * button index does nothing.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

/**
 * Handles the row action dialog: 0 opens the stored book's detail, 1 asks to delete the stored
 * book.
 */
class WebSearchDialogListener implements DialogInterface.OnClickListener {
    final WebSearchActivity activity;

    WebSearchDialogListener(WebSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                BookRepository repository = new BookRepository(activity.dbHelper);
                LibraryItem book = repository.findBook(Long.valueOf(activity.selectedId));

                // When findBook returns null, no detail is shown.
                if (book != null) {
                    activity.showBookDetail(book);
                }
                break;

            case 1:
                activity.confirmDelete(activity.selectedId);
                break;
        }
    }
}
