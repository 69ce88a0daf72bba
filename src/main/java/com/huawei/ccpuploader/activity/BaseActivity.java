package com.huawei.ccpuploader.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有的Activity都要集成BaseActivity
 */
public class BaseActivity extends AppCompatActivity {
}
