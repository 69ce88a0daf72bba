/*
 * Named list of images; getImages returns the live list, so loadFolders adds images to it directly
 * without any setter.
 */
package com.huawei.ccpuploader.uploader.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹：设备上同一目录下的图片
 */
public class LocalMediaFolder {
    private String name;//文件夹名
    private List<LocalMedia> images = new ArrayList<>();

    public LocalMediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<LocalMedia> getImages() {
        return images;
    }
}
