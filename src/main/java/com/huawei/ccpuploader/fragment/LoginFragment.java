/*
 * Handles account login. Two text watchers keep hasUserName and hasPassword in step with the
 * fields, show each field's clear button only while it has text, and update the login button's
 * enabled state; the keyboard's done action reuses the button's click. A click trims and checks
 * both fields and then, when the device has connectivity, signs in through Lark behind the loading
 * dialog. Success stores the user's id and name in UserInfo, refreshes the host's user view and
 * moves to the barcode screen; failure clears UserInfo and maps known error codes to tips under
 * the user or password field.
 */
package com.huawei.ccpuploader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.common.UserInfo;
import com.huawei.ccpuploader.utils.NetworkTools;
import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText etUserName;
    private EditText etPassWord;
    private TextView btLogin;
    private ImageView eye_password;
    /** 有没有用户名 **/
    private boolean hasUserName;
    /** 有没有密码 **/
    private boolean hasPassword;
    /**
     * Containers of the two clear buttons; only the text watchers show or hide them, while the
     * clear buttons' clicks just empty the fields.
     */
    private View acc_del_layout;
    private View password_del_layout;
    private ImageView username_clear;
    private ImageView password_clear;
    private TextView tv_user_tips;
    private TextView tv_password_tips;

    /** 是否显示登录密码 **/
    private boolean mbDisplayFlg = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, null);
        etUserName = (EditText)v.findViewById(R.id.et_login_user);
        etPassWord = (EditText)v.findViewById(R.id.et_login_password);
        btLogin = (TextView)v.findViewById(R.id.bt_login);
        // Starts disabled until a watcher sees text in either field.
        btLogin.setEnabled(false);
        acc_del_layout = v.findViewById(R.id.acc_del_layout);
        password_del_layout = v.findViewById(R.id.password_del_layout);
        username_clear = (ImageView)v.findViewById(R.id.username_clear);
        password_clear = (ImageView)v.findViewById(R.id.password_clear);
        eye_password = (ImageView)v.findViewById(R.id.eye_password);
        tv_user_tips = (TextView)v.findViewById(R.id.tv_user_tips);
        tv_password_tips = (TextView)v.findViewById(R.id.tv_password_tips);
        username_clear.setOnClickListener(this);
        password_clear.setOnClickListener(this);
        eye_password.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw text, so a field holding only spaces counts as filled here, while
                // the click handler trims it and rejects it as empty.
                if (TextUtils.isEmpty(s)) {
                    hasUserName = false;
                    acc_del_layout.setVisibility(View.GONE);
                } else {
                    hasUserName = true;
                    // Skips redundant visibility changes while the user keeps typing.
                    if(acc_del_layout.getVisibility() != View.VISIBLE){
                        acc_del_layout.setVisibility(View.VISIBLE);
                    }
                }
                setBtLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /** 如果密码输入框的内容为空则密码框的清空按钮不显示 **/
                if (TextUtils.isEmpty(s)) {
                    hasPassword = false;
                    password_del_layout.setVisibility(View.GONE);
                } else {
                    if(password_del_layout.getVisibility() != View.VISIBLE){
                        password_del_layout.setVisibility(View.VISIBLE);
                    }
                    hasPassword = true;
                }
                setBtLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        /*** 登录  Editext软键盘的回车键*/
        etPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Routes done through performClick so the same trim, validation and login path
                // runs; returning false reports the action as not consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btLogin.performClick();
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Enabled while either flag is true, disabled only when both fields are empty; e.g. a user
     * name with no password enables it, and a click then shows the missing-password tip.
     */
    private void setBtLogin(){
        if(!hasPassword && !hasUserName){
            btLogin.setEnabled(false);
        }else{
            btLogin.setEnabled(true);
        }
    }

    private void clearTips(){
        tv_user_tips.setText("");
        tv_password_tips.setText("");
    }

    /**
     * Without connectivity this does nothing and shows no tip. Both callbacks dismiss the loading
     * dialog before anything else.
     */
    private void login(String userName,String password){
        if(NetworkTools.canConnectivity(getActivity())){
            showLoadingDialog();
            Lark.login(userName, password,new LoginCallback(){

                @Override
                public void onSuccess(User user) {
                    // The user's uid and CN name go into UserInfo before the host is asked to
                    // refresh its user view.
                    dismissLoading();
                    /** set user info */
                    UserInfo.setUserId(user.getUid());
                    UserInfo.setUserName(user.getUserCN());
                    fragmentLogic.updateUserView();

                    fragmentLogic.toBarcode(null);
                }

                @Override
                public void onFailure(int code, String message) {
                    dismissLoading();
                    // UserInfo is cleared on every failure, whatever the code.
                    UserInfo.clear();
                    // Codes 1105 and 1120 put a tip under the user name and 1103 under the
                    // password; the no-network code and 11001 show nothing, and any other code
                    // shows the generic service failure under the password.
                    switch (code){
                        case 1105:
                            tv_user_tips.setText(getString(R.string.login_fail_id_not_exist));
                            break;
                        case 1103:
                            tv_password_tips.setText(getString(R.string.login_fail_password));
                            break;
                        case 1120:
                            tv_user_tips.setText(getString(R.string.login_fail_id_locked));
                            break;
                        case NetworkConstants.CODE_NO_NETWORK:
                        case 11001:
                            break;
                        default:
                            tv_password_tips.setText(getString(R.string.login_fail_service));
                            break;
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.username_clear:
                etUserName.setText("");
                break;
            case R.id.password_clear:
                etPassWord.setText("");
                break;
            case R.id.eye_password:
                // mbDisplayFlg false means the password is masked: the first tap shows plain text
                // with the open-eye icon, the next tap masks it again with the closed-eye icon.
                if (!mbDisplayFlg) {
                    etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eye_password.setImageResource(R.drawable.eye_open);
                } else {
                    etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eye_password.setImageResource(R.drawable.eye_close);
                }
                mbDisplayFlg = !mbDisplayFlg;

                // Redraws the field; the next line then puts the cursor back at the end of the
                // text after the transformation change.
                etPassWord.postInvalidate();
                /*** 设置密码的位置 */
                etPassWord.setSelection(etPassWord.getText().length());
                break;
            case R.id.bt_login:
                // Old tips are wiped first so only the current attempt's message is shown.
                clearTips();
                // The trimmed values are both checked and sent, so a name made only of spaces gets
                // the empty-id tip and surrounding spaces never reach Lark.login.
                String username = etUserName.getText().toString().trim();
                String password = etPassWord.getText().toString().trim();
                //非空校验
                if(TextUtils.isEmpty(username)) {
                    // Only the first missing field gets a tip; with both empty the user-name tip
                    // alone appears.
                    tv_user_tips.setText(getString(R.string.login_fail_null_id));
                } else if(TextUtils.isEmpty(password)){
                    tv_password_tips.setText(getString(R.string.login_fail_null_password));
                }else{
                    login(username,password);
                }
                break;
        }
    }
}
