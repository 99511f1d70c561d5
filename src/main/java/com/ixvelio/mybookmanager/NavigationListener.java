package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * Listener for the toolbar's keyword-search button.
 */
public interface NavigationListener extends EventListener {
    /**
     * Called when the keyword search is to be opened.
     */
    public void onKeywordSearch();
}
