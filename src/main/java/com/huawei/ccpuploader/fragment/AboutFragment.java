/*
 * Shows a static about screen. It inflates its layout, puts the about string into the shared title
 * bar and wires the title bar's back arrow to the host activity's own back handling.
 */
package com.huawei.ccpuploader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.ccpuploader.R;

public class AboutFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params are not applied against
        // the container.
        View v = inflater.inflate(R.layout.fragment_about, null);
        setTitle(getString(R.string.about), v);

        v.findViewById(R.id.fragment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return v;
    }

    /**
     * Expects the given view to contain a fragment_title TextView, which each screen layout here
     * supplies.
     */
    private void setTitle(String title, View view){
        TextView tvTitle = (TextView)view.findViewById(R.id.fragment_title);
        tvTitle.setText(title);
    }
}
