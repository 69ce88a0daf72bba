/*
 * Declares a final class holding one non-final static int field, app_name.
 */
package com.huawei.hae.lark.mdm;

public final class R$string {
	public static int app_name = 2130837504;
}
