/*
 * Shows the installed version and lets the user check for a newer one. The version label joins a
 * resource string with the package's versionName. Tapping the check text asks UpdateSdkAPI for
 * update info; if the SDK sends upgrade info while the fragment is attached, the SDK's own update
 * dialog is shown. The other callbacks, covering install progress and store errors, only log what
 * they receive through LogTools.
 */
package com.huawei.ccpuploader.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.utils.LogTools;
import com.huawei.ccpuploader.widget.CcpProgress;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class UpdateFragment extends BaseFragment implements View.OnClickListener{

	private String downloadUuid;
	private String downloadUrl;
	private View hasNewVersion;
	private View currentIsNew;
	private View checkingView;
	private TextView newVersionName;
	private CcpProgress pBar;
	private TextView update;
	private static String APP_NAME = "";
	private static int STORESTATU_NO_REGIST = -2;
	private static int STORESTATU_HAS_EXIT = -1;
	private static int STORESTATU_NO_RIGHT = 0;
	private static int STORESTATU_NO_UPDATE = 1;
	private static int STORESTATU_HAS_UPDATE = 2;
	private static int STORESTATU_MUST_UPDATE_OR_EXIT = 3;
	private static int STORESTATU_CUR_VERSION_DISABLE_MUST_UPDATE = 4;
	private static int STORESTATU_CUR_VERSION_DISABLE_AND_EXIT = 5;
	private static int STORESTATU_CAN_UPDATE = 8;
	private static int STORESTATU_NO_REGIST_AND_EXIT = 9;
	private static int INVALID = -100;
	private String TAG = "UpdateFragment";
	private TextView tv_check;
	private TextView tv_version;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_update, null);
		setTitle(getString(R.string.update_version), v);

		v.findViewById(R.id.fragment_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		tv_check = (TextView)v.findViewById(R.id.tv_check);
		tv_version = (TextView)v.findViewById(R.id.tv_version);
		/** set version name */
		tv_version.setText(getString(R.string.upload_version) + getVersionName());

		tv_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAppUpdate();
			}
		});
		return v;
	}

	private void setTitle(String title, View view){
		TextView tvTitle = (TextView)view.findViewById(R.id.fragment_title);
		tvTitle.setText(title);
	}

	/**
	 * No view in this class is registered with this handler; the back arrow and check text use
	 * their own anonymous listeners.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads versionName for this app's own package with flags 0; if the lookup fails the error is
	 * printed and an empty string is returned, so the label shows the prefix alone.
	 */
	private String getVersionName() {
		String versionName = "";

		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是当前应用的包名
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 应用更新检测
	 */
	private void checkAppUpdate() {
		// Both trailing boolean arguments are passed as false, and results come back only through
		// the callback below, by logging or through the SDK dialog.
		UpdateSdkAPI.checkAppUpdate(getActivity(), new CheckUpdateCallBack() {
			@Override
			public void onUpdateInfo(Intent intent) {
				if(intent != null) {
					// Missing extras fall back to -99 for status and failcause and to true for
					// compulsoryUpdateCancel, so -99 in the log means the SDK did not send that
					// field.
					int status = intent.getIntExtra("status", -99);
					int rtnCode = intent.getIntExtra("failcause", -99);
					boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", true);
					ApkUpgradeInfo info = (ApkUpgradeInfo)intent.getSerializableExtra("updatesdk_update_info");
					// The update dialog is shown only when the SDK sends upgrade info and the screen
					// is still attached. Otherwise the check ends with just a log line.
					if(info != null && getActivity() != null) {
						UpdateSdkAPI.showUpdateDialog(getActivity(), info, false);
						LogTools.i(TAG + "--onUpdateInfo status: " + status + ",failcause: " + rtnCode + ",isExit: " + isExit + ",updateInfo: " + info.toString());
					}
					// Logged for every non-null intent, without the info text; when a dialog was
					// shown, the line above has already logged the info.
					LogTools.i(TAG + "--onUpdateInfo status: " + status + ",failcause: " + rtnCode + ",isExit: " + isExit + ",updateInfo: ");
				}
			}

			@Override
			public void onMarketInstallInfo(Intent intent) {
				if(intent != null) {
					// All three install fields default to -99 when absent and are only logged.
					int downloadCode = intent.getIntExtra("downloadStatus", -99);
					int installState = intent.getIntExtra("installState", -99);
					int installType = intent.getIntExtra("installType", -99);
					LogTools.i(TAG + "--onMarketInstallInfo installState: " + installState + ",installType: " + installType + ",downloadCode: " + downloadCode);
				}
			}

			@Override
			public void onMarketStoreError(int responseCode) {
				// Store errors are logged with their response code; the screen itself shows
				// nothing to the user.
				LogTools.i(TAG + "--onMarketStoreError responseCode: " + responseCode);
			}

			@Override
			public void onUpdateStoreError(int responseCode) {
				LogTools.i(TAG + "--onUpdateStoreError responseCode: " + responseCode);
			}
		}, false, false);
	}
}
