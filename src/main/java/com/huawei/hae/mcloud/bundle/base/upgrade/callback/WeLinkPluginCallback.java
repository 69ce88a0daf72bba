/*
 * Names a Callback whose result is a List of WeLinkPluginVersion objects.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.callback;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkPluginVersion;

import java.util.List;

public interface WeLinkPluginCallback extends Callback<List<WeLinkPluginVersion>> {
}
