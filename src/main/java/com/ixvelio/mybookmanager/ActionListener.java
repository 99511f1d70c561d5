package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * Action listener interface.
 */
public interface ActionListener extends EventListener {
    /**
     * Called when an action is performed.
     */
    public void onAction();
}
