/*
 * Extends the listener's raw type, so each T parameter is treated as Object.
 */
package com.hyphenate.easeui.model.request;

public interface OkHttpUIUpdataAdapterListener extends OKHttpUIUpdataListener {
}
