/*
 * Names the Callback type that delivers a single MamAppVersion result.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.callback;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamAppVersion;

public interface MamAppCallback extends Callback<MamAppVersion> {
}
