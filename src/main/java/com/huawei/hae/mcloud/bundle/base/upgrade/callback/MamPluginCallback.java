/*
 * Names the Callback type that delivers a list of MamPluginVersion results.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.callback;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamPluginVersion;

import java.util.List;

public interface MamPluginCallback extends Callback<List<MamPluginVersion>> {
}
