/*
 * Navigation callbacks that a host activity exposes so fragments can switch screens and refresh
 * the user display.
 */
package com.huawei.ccpuploader;

import android.os.Bundle;

public interface IFragmentLogic {
    void toLogin();
    void toBarcode(Bundle args);
    void toUpload(Bundle args);
    void showWaringTips(String tips);
    void toReplaceAccount();
    void updateUserView();

}
