/*
 * Declares an empty final class in this package with no fields or methods.
 */
package com.huawei.hae.lark.mdm;

public final class R$attr {
}
