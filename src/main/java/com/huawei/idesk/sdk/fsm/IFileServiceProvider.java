/*
 * Four overloads build an IFile from a path, from a parent with a child name, or from a URI.
 */
package com.huawei.idesk.sdk.fsm;

import java.net.URI;

/**
 * 提供安全文件。
 */
public interface IFileServiceProvider {
    IFile iDeskFile(String pathname);
    IFile iDeskFile(String parent, String child);
    IFile iDeskFile(IFile parent, String child);
    IFile iDeskFile(URI uri);
}
