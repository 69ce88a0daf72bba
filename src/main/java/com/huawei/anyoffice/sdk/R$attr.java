package com.huawei.anyoffice.sdk;

/**
 * Attr资源类
 */
final class attr {
}
