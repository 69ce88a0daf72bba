package com.huawei.idesk.mdm.manage.ca;

/**
 * 证书认证工具。
 */
public interface ICertAuthUtil {
}
