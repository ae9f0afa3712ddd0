/*
 * Adds nothing to BaseBean; listeners receive it as the failure detail in onFailure.
 */
package com.hyphenate.easeui.bean;

public class C_CodeBean extends BaseBean {
}
