package com.melmetor.wanchang.listener.weakreferences;

import android.text.Editable;

/**
 * Mirrors TextWatcher with an extra leading position argument, so one implementation can serve
 * several inputs.
 */
public interface TextWatcherAdapterInterface {

    /** @see android.text.TextWatcher#beforeTextChanged(CharSequence, int, int, int) */
    void beforeTextChanged(int position,CharSequence s, int start, int count, int after);

    /** @see android.text.TextWatcher#onTextChanged(CharSequence, int, int, int) */
    void onTextChanged(int position,CharSequence s, int start, int before, int count);

    /** @see android.text.TextWatcher#afterTextChanged(Editable) */
    void afterTextChanged(int position,Editable s);
}
