/*
 * Prepares the local report cache through XMLManage when the SDK starts up. A single lazily
 * created instance serves all callers.
 */
package com.huawei.anyoffice.web.utils;

import android.content.Context;

import com.huawei.byod.sdk.webview.RequestBean;
import com.huawei.byod.sdk.webview.XMLManage;

import java.util.ArrayList;

/**
 * 网页访问记录：不做应用认证时由SDK初始化调用，准备本地的上报缓存文件。
 */
public class RecordUtil {
    private static final String REPORT_FILE = "/report.xml";

    private static RecordUtil instance;

    public static synchronized RecordUtil getInstance() {
        if (instance == null) {
            instance = new RecordUtil();
        }
        return instance;
    }

    /**
     * 上报缓存文件不存在时新建一个没有记录的文件，已有的记录保留。
     */
    public void initRecords(Context context) {
        // The empty list appends nothing. The call loads the existing file, or builds one with
        // only a records root, and writes it back. The path is the app files dir plus
        // "/report.xml", the same file RequestBean reads back for dir 1.
        XMLManage.writeReportXML(context.getFilesDir().getAbsolutePath(), REPORT_FILE, new ArrayList<RequestBean>());
    }
}
