/*
 * Stand-in for the secure container's tunnelled socket service; nothing of it is used.
 */
package com.huawei.byod.sdk.socket;

import com.huawei.idesk.sdk.socket.ISocketServiceProvider;

public class iDeskSocketServiceProvider implements ISocketServiceProvider {
}
