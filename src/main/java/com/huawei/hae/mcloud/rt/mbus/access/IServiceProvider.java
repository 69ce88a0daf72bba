package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 子包的服务提供者：其公开方法按名字被 MBus 调用，挂接时拿到 MBusAccess 以便调用其他子包
 */
public interface IServiceProvider {
    void onAttached(MBusAccess access);
}
