/*
 * Callback interface a subscriber implements to receive fresh lists, the selected media items and
 * the media folder list, each through its own method.
 */
package com.huawei.ccpuploader.photoselector.observable;

import com.huawei.ccpuploader.uploader.entity.LocalMedia;
import com.huawei.ccpuploader.uploader.entity.LocalMediaFolder;

import java.util.List;

public interface ObserverListener {
    /**
     * 刷新选择的图片数据
     *
     * @param data 选择的图片数据
     */
    void observerUpSelectsData(List<LocalMedia> data);

    /**
     * 刷新相册list数据
     *
     * @param folders 相册list数据
     */
    void observerUpFoldersData(List<LocalMediaFolder> folders);
}
