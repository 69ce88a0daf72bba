/*
 * Names the Callback type that delivers a single W3AppVersion result.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.callback;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.W3AppVersion;

public interface W3AppCallback extends Callback<W3AppVersion> {
}
