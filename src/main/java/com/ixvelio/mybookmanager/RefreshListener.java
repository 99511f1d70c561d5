package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * Listener for refresh-like actions.
 */
public interface RefreshListener extends EventListener {
    /**
     * Called when refresh is requested.
     */
    public void onRefresh();
}
