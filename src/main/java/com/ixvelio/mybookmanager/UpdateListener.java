/*
 * Callback contract for the web search action, which implementers receive through onWebSearch.
 */
package com.ixvelio.mybookmanager;

import java.util.EventListener;

public interface UpdateListener extends EventListener {
    public void onWebSearch();
}
