package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * Listener for the toolbar's add-book button.
 */
public interface ActionListener extends EventListener {
    /**
     * Called when a new book is to be added.
     */
    public void onAddBook();
}
