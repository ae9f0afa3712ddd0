/*
 * Extends the raw BaseBean with no type argument and adds no members of its own.
 */
package com.melmetor.wanchang.mvp.beans;

public class C_CodeBean extends BaseBean{
}
