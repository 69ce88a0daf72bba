/*
 * Lets the user choose between using any network and Wi-Fi only. The radio buttons start from
 * Settings.isAppNeedWifi, and tapping either row writes the new flag to Settings at once and
 * checks that row's button while unchecking the other.
 */
package com.huawei.ccpuploader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.common.Settings;

public class SettingsFragment extends BaseFragment {
    private TextView tvTitle;
    private RadioButton moreNetRadioButton;
    private RadioButton wifyNetRadioButton;
    private RelativeLayout moreNetRelayout;
    private RelativeLayout wifyNetRelayout;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, null);
        initView();
        setOnListeners();
        return view;
    }

    private void initView() {
        tvTitle = (TextView)view.findViewById(R.id.fragment_title);
        tvTitle.setText(getString(R.string.settings));
        view.findViewById(R.id.fragment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        moreNetRelayout = (RelativeLayout)view.findViewById(R.id.moreWorkTypeRelativeLayout);
        wifyNetRelayout = (RelativeLayout)view.findViewById(R.id.wifyWorkTypeRelativeLayout);
        moreNetRadioButton = (RadioButton)view.findViewById(R.id.netWorkOneRadio);
        wifyNetRadioButton = (RadioButton)view.findViewById(R.id.netWorkTwoRadio);

        // True checks the Wi-Fi-only button and false the any-network one, so exactly one button
        // is checked when the screen opens.
        boolean isAppNeedWifi = Settings.isAppNeedWifi();
        if(isAppNeedWifi){
            wifyNetRadioButton.setChecked(true);
            moreNetRadioButton.setChecked(false);
        }else{
            wifyNetRadioButton.setChecked(false);
            moreNetRadioButton.setChecked(true);
        }
    }

    private void setOnListeners() {
        // Whole rows take the tap, and each listener checks and unchecks both buttons by hand to
        // keep them in step with the saved flag.
        moreNetRelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved immediately, with no confirm step; a repeat tap on the same row just
                // rewrites the same value.
                Settings.setAppNeedWifi(false);
                moreNetRadioButton.setChecked(true);
                wifyNetRadioButton.setChecked(false);
            }
        });

        wifyNetRelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.setAppNeedWifi(true);
                wifyNetRadioButton.setChecked(true);
                moreNetRadioButton.setChecked(false);
            }
        });
    }
}
