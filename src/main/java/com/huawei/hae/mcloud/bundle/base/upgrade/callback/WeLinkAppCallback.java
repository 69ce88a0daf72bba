/*
 * Names the Callback type that delivers a single WeLinkAppVersion result.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.callback;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkAppVersion;

public interface WeLinkAppCallback extends Callback<WeLinkAppVersion> {
}
