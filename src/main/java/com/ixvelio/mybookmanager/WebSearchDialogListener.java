package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

/**
 * Handles the row action dialog: 0 opens the stored book's detail, 1 adds the selected result to
 * the collection.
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
                // selectedId is parsed as a long, so it must hold a numeric id; a book that is not
                // found is ignored.
                Book book = repository.findBook(Long.valueOf(activity.selectedId));

                if (book != null) {
                    activity.showBookDetail(book);
                }
                break;

            case 1:
                activity.addToCollection(activity.selectedId);
                break;
        }
    }
}
