/*
 * Declares no members, so it supplies no server addresses.
 */
package com.melmetor.wanchang.constants;

public interface ServerUrlConstants {
}
