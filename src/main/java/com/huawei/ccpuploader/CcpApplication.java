/*
 * Initializes the Lark bundle framework and turns off the runtime's automatic bundle update checks
 * and its download-without-Wi-Fi dialog. It then sets up the preference and toast helpers that
 * other code uses.
 */
package com.huawei.ccpuploader;

import com.huawei.ccpuploader.common.SPUtils;
import com.huawei.ccpuploader.utils.ToastUtils;
import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.rt.MCloudRunTimeImpl;
import com.huawei.hae.mcloud.rt.helper.BundleDialogHelper;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;

public class CcpApplication extends MCloudRunTimeImpl {
    @Override
    public void onCreate() {
        // The runtime must be created first so that getGlobalDataManager has something to
        // configure.
        super.onCreate();

        Lark.init(this);

       //关闭框架检测bundle更新
        getGlobalDataManager().setAutoDownloadAndCheckVersion(false);
        BundleVersionCheckHelper.setBundleCheckVersionByClient(true);

        //去除弹出提示框
        BundleDialogHelper.setShowDownloadBundleWithoutWifiDialog(false);

        //初始化Preferences
        SPUtils.init(this);

        //初始化Toast
        ToastUtils.init(this);
    }
}
