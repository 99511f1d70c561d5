package com.ixvelio.mybookmanager;

import android.widget.EditText;

import java.util.EventListener;

/**
 * Listener interface for events on an EditText.
 */
public interface EditTextListener extends EventListener {

    /**
     * @param target the target
     */
    void onEditTextChanged(EditText target);

    /**
     * @param target the target
     */
    void onEditTextFocused(EditText target);

}
