package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * Listener for the toolbar's JAN-code search button.
 */
public interface RefreshListener extends EventListener {
    /**
     * Called when the JAN-code search is to be opened.
     */
    public void onJancodeSearch();
}
