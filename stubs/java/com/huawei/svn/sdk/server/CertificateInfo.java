/*
 * Stand-in for the secure-access SDK's certificate information. The gateway issues user
 * certificates; with no gateway here none is ever issued, so no instance is made.
 */
package com.huawei.svn.sdk.server;

public class CertificateInfo {
}
