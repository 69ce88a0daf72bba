/*
 * Guide screen shown under the upload-picture title. The title bar's back slot becomes a scan
 * button that opens the barcode screen, and a replace-account link opens login; both go through
 * the host's IFragmentLogic.
 */
package com.huawei.ccpuploader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.ccpuploader.R;

public class ReplaceAccountGuideFragment extends BaseFragment {

    private TextView tVTitle;
    private TextView tvReplaceAccount;
    private ImageView imgScan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_replace_account,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Reuses the shared title bar's back view as the scan button by swapping its image; no
        // back-press handler is attached to it here.
        imgScan = (ImageView)view.findViewById(R.id.fragment_back);
        imgScan.setImageResource(R.drawable.ccp_scan);
        tVTitle = (TextView)view.findViewById(R.id.fragment_title);
        tVTitle.setText(getString(R.string.upload_pic_title));
        tvReplaceAccount = (TextView)view.findViewById(R.id.tv_replace_account);
        // Called after every view is found, since the listeners dereference imgScan and
        // tvReplaceAccount.
        setOnListeners();
    }

    private void setOnListeners(){
        imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentLogic.toBarcode(null);
            }
        });

        tvReplaceAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentLogic.toLogin();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
