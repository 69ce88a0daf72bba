/*
 * Factory without arguments returning the certificate authentication helper.
 */
package com.huawei.idesk.mdm.manage.ca;

/**
 * 提供证书认证工具。
 */
public interface ICertAuthUtilProvider {
    ICertAuthUtil iDeskCertAuthUtil();
}
