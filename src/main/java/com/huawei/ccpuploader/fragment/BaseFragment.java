/*
 * Base for the app's screens. On attach it binds the host activity as the IFragmentLogic
 * navigation target, and it owns one lazily created, non-cancelable loading dialog that subclasses
 * show and dismiss around slow work.
 */
package com.huawei.ccpuploader.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.huawei.ccpuploader.IFragmentLogic;
import com.huawei.ccpuploader.widget.LoadingDialog;

public class BaseFragment extends Fragment {

    IFragmentLogic fragmentLogic;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host cannot take navigation calls, since subclasses call
        // fragmentLogic without null checks.
        if(! (activity instanceof IFragmentLogic)){
            throw new IllegalArgumentException("must implements IFragmentLogic");
        }
        fragmentLogic = (IFragmentLogic)activity;
    }

    protected void showLoadingDialog(){
        // Any error from creating or showing the dialog is only printed, so a failed show does not
        // stop the caller's work.
        try{
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setCancelable(false);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.showLoading();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    protected void dismissLoading(){
        if(isAdded()){
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
                // Dropped after dismissal so the next show builds a fresh dialog for the current
                // activity.
                loadingDialog = null;
            }
        }
    }
}
