/*
 * Stand-in for the secure-access SDK's certificate authentication; it has no members that are used.
 */
package com.huawei.byod.sdk.mdm.ca;

import com.huawei.idesk.mdm.manage.ca.ICertAuthUtil;
import com.huawei.idesk.mdm.manage.ca.ICertAuthUtilProvider;

public class iDeskCertAuthUtilProvider implements ICertAuthUtilProvider {
    @Override
    public ICertAuthUtil iDeskCertAuthUtil() {
        return new ICertAuthUtil() {
        };
    }
}
