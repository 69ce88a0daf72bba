/*
 * Keeps login credentials in two places: a local record through LoginHelper and the MDM shared
 * storage through MDMShareStorageUtils. A timestamp in each place decides which one is current.
 * getLogin reads the local record when the two timestamps are equal; otherwise it builds a Login
 * from the shared items. saveLogin writes the local record, and for UI logins also refreshes the
 * shared items and timestamp. clear empties both places using one time value, and matching
 * timestamps after a save make the next getLogin take the local path.
 */
package com.huawei.hae.lark.mdm;

import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.LoginHelper;
import com.huawei.hae.mcloud.bundle.base.login.model.storage.Storage;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.EncryptUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

public class ArmStorage extends Storage {

    @Override
    public Login getLogin() {
        // Stays null when MDM did not initialise or when a needed account or password is empty.
        Login login = null;

        //先比较M云本地保存的AD刷新时间和AD存储的时间戳是否一致
        if (LoginHelper.getLocalAreaTimestamp() == MDMUtils.getLastMDMUpdateTimeFromShareArea()) {
            String localAreaAccount = LoginHelper.getLocalAreaAccount();
            if (StringUtils.isNotEmpty(localAreaAccount)) {
                //如果本区域有W3账号，则取本区域的RSA密码
                String localAreaPassword = LoginHelper.getLocalAreaRsaPassword();
                if (StringUtils.isNotEmpty(localAreaPassword)) {
                    // The third argument is "1" when the password comes from an RSA field and "0"
                    // when it comes from a non-RSA field.
                    login = new Login(localAreaAccount, localAreaPassword, "1", false);
                }
            }
        } else { //需要做AD区域的数据同步
            if (MDMUtils.isInitMdmSuccess()) {
                // Only the exact string "1" counts as synced; any other value, null included,
                // takes the non-synced branch.
                boolean isPasswordSynced = "1".equals(MDMShareStorageUtils.getHW_W3_MDM_MCLOUD_PASSWORD_SYN());
                // 1、先从mdm区域的账号：HW_W3_ACCOUNT取账号
                String mdmAccount = MDMShareStorageUtils.getHW_W3_ACCOUNT();
                // 2、如果HW_W3_ACCOUNT有值，则判断服务器是否同步AD密码到M云
                if (StringUtils.isNotEmpty(mdmAccount)) {
                    if (isPasswordSynced) { // 已同步AD密码
                        // 使用HW_W3_RSA_MCLOUD_PASSWORD中的密码作为M云密码
                        String mdmPassword = MDMShareStorageUtils.getHW_W3_RSA_MCLOUD_PASSWORD();
                        if (StringUtils.isNotEmpty(mdmPassword)) {
                            // 此处直接使用MDM区域的RSA密码
                            login = new Login(mdmAccount, mdmPassword, "1", true);
                        }
                    } else { // 未同步AD密码
                        // 使用HW_W3_MDM_PASSWORD中的密码作为M云密码
                        String mdmPassword = MDMShareStorageUtils.getHW_W3_MDM_PASSWORD();
                        // Falls back to the AD password item when the W3 password item is empty.
                        // If both are empty, no Login is built.
                        if (StringUtils.isEmpty(mdmPassword)) { // 如该区域没有密码，则取AD密码
                            // 使用HW_AD_MDM_PASSWORD中的密码作为M云密码
                            mdmPassword = MDMShareStorageUtils.getHW_AD_MDM_PASSWORD();
                            if (StringUtils.isNotEmpty(mdmPassword)) {
                                login = new Login(mdmAccount, mdmPassword, "0", false);
                            }

                        } else {
                            login = new Login(mdmAccount, mdmPassword, "0", false);
                        }
                    }

                }
            }
        }
        return login;
    }

    @Override
    public void saveLogin(Login login, String dynamicPubKey) {
        // A login from MDM is copied to the local record with the shared timestamp, so the next
        // getLogin finds equal timestamps and reads it locally.
        if (login.isFromMdm()) { //如果是来自MDM的登陆
            //以共享区域的时间戳写入本地记录
            save2local(login.getUserName(), login.getPassword(), MDMUtils.getLastMDMUpdateTimeFromShareArea());
        } else {//来自UI的登陆
            // Only a UI login whose pub key flag is "0" is stored; any other flag writes nothing.
            if ("0".equals(login.getPubKeyFlag())) {
                if (StringUtils.isNotEmpty(dynamicPubKey)) {
                    // 使用动态公钥加密AD密码
                    String pswAfterEncryptByPubKey = EncryptUtils.encryptAndURLEncoder(dynamicPubKey, login.getPassword());
                    //更新 登录成功之后，更新本地记录的用户名,AD密码。
                    long lastTime = System.currentTimeMillis();
                    save2local(login.getUserName(), pswAfterEncryptByPubKey, lastTime);
                    //写入最新更新时间戳
                    MDMUtils.saveMDMUpdateTimeToShareArea(lastTime);
                    //是否初始化MDM成功
                    if (MDMUtils.isInitMdmSuccess()) {
                        // 将登陆成功之后的AD账号密码更新到AD的共享区域，供其它使用AD账号作为凭证的App使用
                        MDMShareStorageUtils.setHW_W3_ACCOUNT(login.getUserName());
                        MDMShareStorageUtils.setHW_W3_MDM_PASSWORD(login.getPassword());
                        MDMShareStorageUtils.setHW_AD_MDM_PASSWORD(login.getPassword());
                        MDMShareStorageUtils.setHW_W3_RSA_MCLOUD_PASSWORD(pswAfterEncryptByPubKey);
                        MDMShareStorageUtils.setHW_W3_MDM_MCLOUD_PASSWORD_SYN("1");

                        // 清空其他可能用到的W3区别
                        MDMShareStorageUtils.setHW_W3_MDM_MJET_PASSWORD_SYN("0");
                        MDMShareStorageUtils.setHW_W3_RSA_MJET_PASSWORD("");
                        MDMShareStorageUtils.setHW_LAST_WRITE_APP(AppUtils.getContext().getPackageName());
                    }
                } else {
                    //无法获取到公钥,也就无法加密
                    // 记录日志，登录信息无法保存
                    MLog.p("Login", "[ArmStorage.put] service has error:dynamicPubKey is null");

                }
            }
        }
    }

    @Override
    public void clear() {
        // One time value is taken and passed to both clears.
        long updateTime = System.currentTimeMillis();
        //清理本地数据
        clearLocalData(updateTime);

        //清理MDM数据
        clearMDMData(updateTime);
    }

    private void clearLocalData(long updateTime) {
        LoginHelper.clear(updateTime);
    }

    private void clearMDMData(long updateTime) {
        MDMShareStorageUtils.clear(updateTime);
    }

    private void save2local(String userName, String password, long updateTime){
        //写入本地存储用户名
        LoginHelper.saveLocalAreaAccount(userName);
        //写入本地存储密码
        LoginHelper.saveLocalAreaRsaPassword(password);
        //写入本地存储ad更新时间戳
        LoginHelper.saveLocalAreaTimestamp(updateTime);
    }
}
