/*
 * Process-wide singleton that holds the selected images and broadcasts changes to registered
 * observers. saveSelectLocalMedia, and clearSelectedLocalMedia through it, replace the stored list
 * and call observerUpSelectsData on each observer in turn. saveLocalFolders stores nothing and
 * only forwards the folders. Observers sit in a plain list, so one added twice is notified twice,
 * and each must be removed when done.
 */
package com.huawei.ccpuploader.photoselector.observable;

import com.huawei.ccpuploader.uploader.entity.LocalMedia;
import com.huawei.ccpuploader.uploader.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传界面与相册之间共享的已选图片，以及相册读出的文件夹；有变化时通知订阅者
 */
public class ImagesObservable implements SubjectListener {
    private static final ImagesObservable INSTANCE = new ImagesObservable();

    /**
     * Notifications go out in registration order.
     */
    private final List<ObserverListener> observers = new ArrayList<>();
    private List<LocalMedia> selectedImages = new ArrayList<>();

    private ImagesObservable() {
    }

    public static ImagesObservable getInstance() {
        return INSTANCE;
    }

    @Override
    public void add(ObserverListener listener) {
        observers.add(listener);
    }

    @Override
    public void remove(ObserverListener listener) {
        observers.remove(listener);
    }

    /**
     * 保存一份副本：调用方之后改自己的列表（如先clear再读回）不影响这里
     */
    public void saveSelectLocalMedia(List<LocalMedia> images) {
        selectedImages = new ArrayList<>(images);
        for (ObserverListener observer : observers) {
            observer.observerUpSelectsData(selectedImages);
        }
    }

    public List<LocalMedia> readSelectLocalMedias() {
        // Returns the stored list itself, the same object that was handed to observers.
        return selectedImages;
    }

    public void clearSelectedLocalMedia() {
        // Clearing goes through save so that observers are told about it as well.
        saveSelectLocalMedia(new ArrayList<LocalMedia>());
    }

    /**
     * 把相册读出的文件夹通知给订阅者
     */
    public void saveLocalFolders(List<LocalMediaFolder> folders) {
        // Folders are not kept, so an observer added later does not receive them.
        for (ObserverListener observer : observers) {
            observer.observerUpFoldersData(folders);
        }
    }
}
