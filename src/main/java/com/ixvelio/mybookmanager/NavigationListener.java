package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * Listener for navigation actions.
 */
public interface NavigationListener extends EventListener {
    /**
     * Called when navigation is requested.
     */
    public void onNavigate();
}
