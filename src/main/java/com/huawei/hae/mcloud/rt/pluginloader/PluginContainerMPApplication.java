package com.huawei.hae.mcloud.rt.pluginloader;

/**
 * 多进程模式下插件容器的 Application；插件容器进程优先按此类型交接插件服务
 */
public class PluginContainerMPApplication extends PluginContainerApplication {
}
