/*
 * Hosts the whole UI: a toolbar, a navigation drawer whose header shows the stored user, and two
 * fragment containers, one for the barcode screen alone and one for every other screen. On
 * creation it applies the saved language, opens the barcode screen if a user id is stored or the
 * login screen if not, and starts an update check. Fragments navigate through the IFragmentLogic
 * methods. showFragment records which screen is the main one, so Back returns there from drawer
 * pages. Camera permission requests keep the barcode screen's listener and answer it either at
 * once or from the permission result.
 */
package com.huawei.ccpuploader;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.huawei.ccpuploader.common.CommonDialog;
import com.huawei.ccpuploader.common.Settings;
import com.huawei.ccpuploader.common.UserInfo;
import com.huawei.ccpuploader.fragment.AboutFragment;
import com.huawei.ccpuploader.fragment.BarcodeFragment;
import com.huawei.ccpuploader.fragment.BaseFragment;
import com.huawei.ccpuploader.fragment.LanguageFragment;
import com.huawei.ccpuploader.fragment.LoginFragment;
import com.huawei.ccpuploader.fragment.ReplaceAccountGuideFragment;
import com.huawei.ccpuploader.fragment.SettingsFragment;
import com.huawei.ccpuploader.fragment.UpdateFragment;
import com.huawei.ccpuploader.fragment.UploadFragment;
import com.huawei.ccpuploader.utils.LogTools;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,IFragmentLogic {
    private static final String TAG = "MainActivity";

    /**
     * The screen that Back returns to from a drawer page; it is set by the first showFragment call
     * and by each later call with isMainFragment true.
     */
    private BaseFragment mainFragment;
    private BaseFragment loginFragment;
    private BaseFragment barcodeFragment;
    private BaseFragment uploadFragment;
    /**
     * The most recently shown fragment; here it is only checked for null, to detect the first
     * showFragment call.
     */
    private BaseFragment lastFragment;
    private BaseFragment settingsFragment;
    private BaseFragment languageFragment;
    private BaseFragment updateFragment;
    private BaseFragment aboutFragment;
    private BaseFragment replaceAccountFragment;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult so the camera answer
     * reaches the stored listener.
     */
    public static final int PERMISSION_REQ_CODE_CAMERA = 30412;


    /**
     * True while a main screen is visible, so Back leaves the activity; false on drawer pages, so
     * Back shows mainFragment again.
     */
    private boolean isShowingMainFragment;
    private TextView TvUserId,TvUserName;
    /**
     * The barcode fragment goes into fl_fragment_barcode and every other fragment into
     * fl_fragment_content; showFragment keeps exactly one of the two visible.
     */
    private View fl_fragment_content,fl_fragment_barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and strings resolve with the chosen locale.
        setLocalLanguage();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar !=null){
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Menu item text colours come from a colour state list resource, so they can change with
        // item state.
        ColorStateList csl= getResources().getColorStateList(R.color.menu_text);
        navigationView.setItemTextColor(csl);

        // Both labels live in the first header view and must be found before setUserInfo fills
        // them.
        TvUserName = (TextView)navigationView.getHeaderView(0).findViewById(R.id.nav_header_name);
        TvUserId = (TextView)navigationView.getHeaderView(0).findViewById(R.id.nav_header_id);
        setUserInfo();

        initContentFragment();
        checkUpdate();
    }

    /**
     * Shows the login prompt with an empty id when no user id is stored, otherwise the stored name
     * and id; it runs again after logout and through updateUserView.
     */
    private void setUserInfo(){
        if (!hasLogin()){
            TvUserName.setText(getString(R.string.login));
            TvUserId.setText("");
        }else{
            TvUserName.setText(UserInfo.getUserName());
            TvUserId.setText(UserInfo.getUserId());
        }
    }

    /**
     * Both containers are looked up before the first showFragment call, which switches their
     * visibility.
     */
    private void initContentFragment() {
        fl_fragment_content = findViewById(R.id.fl_fragment_content);
        fl_fragment_barcode = findViewById(R.id.fl_fragment_barcode);
        // For example, a stored id opens the barcode screen with no arguments, and an empty id
        // opens the login screen.
        if (hasLogin()){
            showBarcodeFragment(null);
        }else{
            showLoginFragment();
        }
        // Needed because showFragment leaves this flag unchanged on its first call, while
        // lastFragment is still null.
        isShowingMainFragment = true;
    }

    /**
     * Replaces the content of the matching container and records whether the fragment becomes the
     * main screen; drawer pages pass false so Back can return to mainFragment.
     */
    private void showFragment(BaseFragment fragment,boolean isMainFragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (fragment instanceof BarcodeFragment) {
            transaction.replace(R.id.fl_fragment_barcode,fragment);
            fl_fragment_content.setVisibility(View.GONE);
            fl_fragment_barcode.setVisibility(View.VISIBLE);
        }else{
            transaction.replace(R.id.fl_fragment_content,fragment);
            fl_fragment_content.setVisibility(View.VISIBLE);
            fl_fragment_barcode.setVisibility(View.GONE);
        }

        // Example: the first call shows login, so mainFragment is login; a later Settings call
        // with false sets the flag to false and leaves mainFragment as login, so Back shows login
        // again.
        if (lastFragment!=null) {
            if (isMainFragment) {
                isShowingMainFragment = true;
                mainFragment = fragment;
            }else{
                isShowingMainFragment = false;
            }
        }else{
            mainFragment = fragment;
        }
        lastFragment = fragment;
        // commit schedules the transaction, while the visibility changes above take effect
        // immediately.
        transaction.commit();
    }

    private void showLoginFragment(){
        // The login fragment is created once and reused after each logout.
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        showFragment(loginFragment,true);
    }

    private void showBarcodeFragment(Bundle args){
        // A new instance on every call, so the arguments given now, or none, apply to this showing
        // only.
        barcodeFragment = new BarcodeFragment();
        if (args!=null) {
            barcodeFragment.setArguments(args);
        }
        showFragment(barcodeFragment,true);
    }

    private void showUploadFragment(Bundle args){
        // Also rebuilt on every call, so each upload screen starts with only the arguments passed
        // in this call.
        uploadFragment = new UploadFragment();
        if (args!=null) {
            uploadFragment.setArguments(args);
        }
        showFragment(uploadFragment,true);
    }

    private void showReplaceAccountFragment(){
        if (replaceAccountFragment == null) {
            replaceAccountFragment = new ReplaceAccountGuideFragment();
        }
        showFragment(replaceAccountFragment,true);
    }

    /**
     * Login state comes only from the stored user id being non-empty; the user name is not
     * checked.
     */
    private boolean hasLogin(){
        return !TextUtils.isEmpty(UserInfo.getUserId());
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back order: close an open drawer first, then leave the activity from a main screen,
        // otherwise go from a drawer page back to mainFragment.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else if(isShowingMainFragment){
            super.onBackPressed();
        }else{
            showFragment(mainFragment,true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer page is created on first selection, cached, and shown as a non-main screen.
        if (id == R.id.nav_settings) {
            if (settingsFragment==null) {
                settingsFragment = new SettingsFragment();
            }
            showFragment(settingsFragment,false);
        } else if (id == R.id.nav_language) {
            if (languageFragment==null) {
                languageFragment = new LanguageFragment();
            }
            showFragment(languageFragment,false);
        } else if (id == R.id.nav_update) {
            if (updateFragment==null) {
                updateFragment = new UpdateFragment();
            }
            showFragment(updateFragment,false);
        } else if (id == R.id.nav_about) {
            if (aboutFragment==null) {
                aboutFragment = new AboutFragment();
            }
            showFragment(aboutFragment,false);
        } else if (id == R.id.nav_change_user) {
            // Changing user goes through the confirmation dialog in toLogin instead of switching
            // straight away.
            toLogin();
        }

        // The drawer closes after every selection, including ids that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void toLogin() {
        // Logout happens only on confirmation: onSure clears the stored user data, resets the
        // header to the login prompt, then shows login as the main screen; cancel changes nothing.
        CommonDialog.show(this, getString(R.string.login_is_change_user), getString(R.string.cancel), getString(R.string.ok),
                new CommonDialog.ButtonListener() {
                    @Override
                    public void onSure() {
                        UserInfo.clear();
                        setUserInfo();
                        showLoginFragment();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void toBarcode(Bundle args) {
        // Called by fragments; it builds a new barcode fragment with these arguments and shows it
        // as the main screen.
        showBarcodeFragment(args);
    }

    @Override
    public void toUpload(Bundle args) {
        // Builds a new upload fragment with these arguments and shows it as the main screen.
        showUploadFragment(args);
    }

    @Override
    public void showWaringTips(String tips) {

    }

    /**
     * Picks the locale from the saved app language: an empty flag gives the device default, the
     * English flag gives Locale.ENGLISH, and the simplified Chinese flag gives
     * Locale.SIMPLIFIED_CHINESE.
     */
    private void setLocalLanguage() {
        String languageFlag = Settings.getAppLanguage();
        Log.i(TAG, "setLocalLanguage languageFlag---->" + languageFlag);
        Log.i(TAG, "setLocalLanguage Locale.getDefault() language---->" + Locale.getDefault().getLanguage());

        Locale locale = null;

        if (TextUtils.isEmpty(languageFlag)) {
            Log.e(TAG, "setLocalLanguage languageFlag is null.");
            locale = Locale.getDefault();
        } else {
            Log.i(TAG, "setLocalLanguage languageFlag--->" + languageFlag);
            if (LanguageFragment.LANGUAGE_ENGLISH.equals(languageFlag)) {
                locale = Locale.ENGLISH;

            } else if (LanguageFragment.LANGUAGE_SIMPLE_CHINESE.equals(languageFlag)) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                Log.e(TAG, "setLocalLanguage local sp not exists.");
            }
        }

        //获取应用程序资源对象
        Resources resources = getResources();
        //获取配置对象
        Configuration configuration = resources.getConfiguration();
        //配置此次配置的语言环境
        configuration.locale = locale;
        //获取显示指标信息
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        //重置资源
        resources.updateConfiguration(configuration, displayMetrics);


    }

    @Override
    public void toReplaceAccount(){
        // Lets fragments open the account replacement guide as a main screen.
        showReplaceAccountFragment();
    }

    @Override
    public void updateUserView(){
        // Re-reads stored user info into the drawer header, for fragments that change that info.
        setUserInfo();
    }

    /**
     * Stores the listener, then requests the camera only on Android 6.0 or later when it is
     * currently denied; on older versions, or when already granted, the listener gets true at
     * once, and otherwise the answer arrives in onRequestPermissionsResult.
     */
    public void reqPermission(BarcodeFragment.IRequestPermissionsListener listener){
        mRequestPermissionsListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否拥有某权限
            if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.CAMERA)) {
                //申请某权限
                requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMISSION_REQ_CODE_CAMERA);
            } else {
                mRequestPermissionsListener.onPermissionsResultCallBack(true);
            }
        } else {
            mRequestPermissionsListener.onPermissionsResultCallBack(true);
        }
    }
    /**
     * Holds the listener from the last reqPermission call until the asynchronous permission result
     * arrives.
     */
    BarcodeFragment.IRequestPermissionsListener mRequestPermissionsListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode---->" + requestCode);

        // An empty result array returns early, so the listener gets no callback in that case.
        if (grantResults == null || grantResults.length == 0) {
            Log.e(TAG, "onRequestPermissionsResult grantResults is null or grantResults size is zero.");
            return;
        }

        switch (requestCode) {
            case PERMISSION_REQ_CODE_CAMERA:
                if (mRequestPermissionsListener==null){
                    Log.e(TAG, "onRequestPermissionsResult mRequestPermissionsListener is null.");
                }else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mRequestPermissionsListener.onPermissionsResultCallBack(true);
                } else {
                    mRequestPermissionsListener.onPermissionsResultCallBack(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the update SDK for a client update; the callback shows the SDK's update dialog when
     * upgrade info is present and closes the activity when a compulsory update was cancelled.
     */
    private void checkUpdate(){
        UpdateSdkAPI.checkClientOTAUpdate(this, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent != null) {
                    // -99 is the default returned when the extra is missing.
                    int status = intent.getIntExtra("status", -99);
                    int rtnCode = intent.getIntExtra("failcause", -99);
                    boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                    ApkUpgradeInfo updateInfo = (ApkUpgradeInfo) intent.getSerializableExtra("updatesdk_update_info");
                    // The dialog appears only when the intent carries upgrade info; the status
                    // line below is logged in every case.
                    if (updateInfo != null) {
                        UpdateSdkAPI.showUpdateDialog(MainActivity.this, updateInfo, false);
                        LogTools.i("MainActivity--onUpdateInfo status: " + status + ",failcause: " + rtnCode + ",isExit: " + isExit
                                + ",updateInfo: " + updateInfo.toString());
                    }
                    LogTools.i("MainActivity--onUpdateInfo status: " + status + ",failcause: " + rtnCode + ",isExit: " + isExit + ",updateInfo: ");
                    // close the app when a compulsory update was cancelled
                    if (isExit) {
                        finish();
                    }
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                // Install progress is only logged; nothing else reacts to it.
                if (intent != null) {
                    int downloadCode = intent.getIntExtra("downloadStatus", -99);
                    int installState = intent.getIntExtra("installState", -99);
                    int installType = intent.getIntExtra("installType", -99);
                    LogTools.i("MainActivity--onMarketInstallInfo installState: " + installState + ",installType: " + installType + ",downloadCode: " + downloadCode);
                }
            }

            @Override
            public void onMarketStoreError(int responseCode) {
                LogTools.i("MainActivity--onMarketStoreError responseCode: " + responseCode);
            }

            @Override
            public void onUpdateStoreError(int responseCode) {
                LogTools.i("MainActivity--onUpdateStoreError responseCode: " + responseCode);
            }
        }, false, 0, false);
    }
}
