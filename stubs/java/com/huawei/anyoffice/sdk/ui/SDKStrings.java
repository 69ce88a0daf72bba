/*
 * Stand-in for the secure-access SDK's string tables: only the language choice is named.
 */
package com.huawei.anyoffice.sdk.ui;

public class SDKStrings {
    public enum LANGUAGE_TYPE {
        LANGUAGE_TYPE_EN, LANGUAGE_TYPE_ZH_HANS, LANGUAGE_TYPE_ZH_HANT
    }
}
