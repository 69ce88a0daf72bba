/*
 * Lets the user pick English or Simplified Chinese for the app. When the view is built it reads
 * the saved choice, falling back to the device locale, checks the matching radio button and
 * remembers that language as firstLanguage. Tapping either row saves that language through
 * Settings and, if it differs from firstLanguage, starts a new MainActivity and finishes the
 * current one. The radio buttons are set by hand, always as a pair.
 */
package com.huawei.ccpuploader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ccpuploader.MainActivity;
import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.common.Settings;

import java.util.Locale;

public class LanguageFragment extends BaseFragment {
    private static final String TAG = "LanguageFragment";
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_SIMPLE_CHINESE = "zh";
    private TextView tvTitle;
    private RelativeLayout enRelayout;
    private RelativeLayout znRelayout;
    private RadioButton enRadioButton;
    private RadioButton znRadioButton;
    /**
     * Language in effect when the view was built; row taps compare against it to decide whether a
     * relaunch is needed.
     */
    private String firstLanguage = "";
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_language, null);
        initView();
        setOnListeners();
        return view;
    }

    private void initView() {
        tvTitle = (TextView)view.findViewById(R.id.fragment_title);
        tvTitle.setText(getString(R.string.language));
        view.findViewById(R.id.fragment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        enRelayout = (RelativeLayout)view.findViewById(R.id.enRelativeLayout);
        znRelayout = (RelativeLayout)view.findViewById(R.id.znRelativeLayout);
        enRadioButton = (RadioButton)view.findViewById(R.id.enRadioButton);
        znRadioButton = (RadioButton)view.findViewById(R.id.znRadioButton);

        String appLanguage = Settings.getAppLanguage();
        Log.i(TAG,"initView appLanguage--->" + appLanguage);
        // With nothing saved, the device language decides and is also written back, since
        // setEngLishSelected and setChineseSelected both save to Settings; e.g. device "zh" saves
        // "zh", while device "fr" falls to English and saves "en".
        if(TextUtils.isEmpty(appLanguage)){
            Log.i(TAG,"initView appLanguage appLanguage is null.");
            appLanguage = Locale.getDefault().getLanguage();
            Log.i(TAG,"Locale.getDefault() appLanguage--->" + appLanguage);
            if(LANGUAGE_ENGLISH.equals(appLanguage)){
                setEngLishSelected();
                appLanguage = LANGUAGE_ENGLISH;
            }else if(LANGUAGE_SIMPLE_CHINESE.equals(appLanguage)){
                setChineseSelected();
                appLanguage = LANGUAGE_SIMPLE_CHINESE;
            }else{
                setEngLishSelected();
                appLanguage = LANGUAGE_ENGLISH;
            }
        }else{
            Log.i(TAG,"initView appLanguage appLanguage is not null.");
            // A saved value is shown without being written again. If it is neither "en" nor "zh",
            // no button is checked and firstLanguage keeps that value, so a tap on either row then
            // triggers a relaunch.
            if(LANGUAGE_ENGLISH.equals(appLanguage)){
                enRadioButton.setChecked(true);
                znRadioButton.setChecked(false);
            }else if(LANGUAGE_SIMPLE_CHINESE.equals(appLanguage)){
                enRadioButton.setChecked(false);
                znRadioButton.setChecked(true);
            }

        }

        firstLanguage = appLanguage;
        Log.i(TAG,"initView firstLanguage---->" + firstLanguage );
        Log.i(TAG,"initView Locale.getDefault().getLanguage()-->" + Locale.getDefault().getLanguage() );
    }

    private void setOnListeners() {
        enRelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEngLishSelected();
                // Tapping the language already in effect only re-saves it; a relaunch happens only
                // on a change, e.g. firstLanguage "zh" and then a tap on English.
                if(TextUtils.isEmpty(firstLanguage) || !LANGUAGE_ENGLISH.equals(firstLanguage)){
                    restartActivity();
                }
            }
        });

        znRelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChineseSelected();
                if(TextUtils.isEmpty(firstLanguage) || !LANGUAGE_SIMPLE_CHINESE.equals(firstLanguage)){
                    restartActivity();
                }
            }
        });
    }

    private void setEngLishSelected(){
        enRadioButton.setChecked(true);
        znRadioButton.setChecked(false);
        Settings.setAppLanguage(LANGUAGE_ENGLISH);
    }

    private void setChineseSelected(){
        enRadioButton.setChecked(false);
        znRadioButton.setChecked(true);
        Settings.setAppLanguage(LANGUAGE_SIMPLE_CHINESE);
    }

    /**
     * Starts a fresh MainActivity and finishes the current activity; getActivity is dereferenced,
     * so this relies on the fragment still being attached when a row is tapped.
     */
    private void restartActivity(){
        Intent intent = new Intent(getActivity(),MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
