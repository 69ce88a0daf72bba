/*
 * Lets a subject register or unregister ObserverListener subscribers, one per call.
 */
package com.huawei.ccpuploader.photoselector.observable;

public interface SubjectListener {

    /**
     * 增加订阅者
     */
    void add(ObserverListener listener);

    /**
     * 删除订阅者
     */
    void remove(ObserverListener listener);

}
