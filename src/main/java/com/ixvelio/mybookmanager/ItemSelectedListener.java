/*
 * Callback contract for being told which library item was selected.
 */
package com.ixvelio.mybookmanager;

import java.util.EventListener;

public interface ItemSelectedListener extends EventListener {
    void onItemSelected(LibraryItem item);
}
