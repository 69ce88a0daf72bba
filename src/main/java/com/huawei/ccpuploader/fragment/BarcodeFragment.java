/*
 * A camera barcode scanner screen that opens the preview, receives decoded codes and then runs a
 * two-step server check before moving on to an upload screen or an account switch screen. onResume
 * opens the camera once the preview surface exists, either right away or later from
 * surfaceCreated, and initCamera then builds the CaptureActivityHandler. handleDecode takes each
 * decoded text, beeps, and passes it to QrcodeParseManager; a parsed code triggers a status POST,
 * and a good status triggers an app info POST whose verify flag chooses the next screen. Most
 * failure paths write a message to the status line and call goOnScanQrcode, which asks the handler
 * to restart the preview. onPause stops the handler, closes the camera and resets the torch
 * button, so the camera is reopened on each resume.
 */
package com.huawei.ccpuploader.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.huawei.ccpuploader.MainActivity;
import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.barcode.camera.CameraManager;
import com.huawei.ccpuploader.barcode.decoding.CaptureActivityHandler;
import com.huawei.ccpuploader.barcode.manager.AppInfoManager;
import com.huawei.ccpuploader.barcode.manager.QrcodeParseManager;
import com.huawei.ccpuploader.barcode.manager.QrcodeStatusManager;
import com.huawei.ccpuploader.barcode.view.ViewfinderView;
import com.huawei.ccpuploader.common.UrlServices;
import com.huawei.ccpuploader.common.UserInfo;
import com.huawei.ccpuploader.constant.QrcodeConstant;
import com.huawei.ccpuploader.uploader.entity.AppBaseInfos;
import com.huawei.ccpuploader.uploader.entity.ParamData;
import com.huawei.ccpuploader.uploader.entity.QrcodeBean;
import com.huawei.ccpuploader.utils.LogTools;
import com.huawei.ccpuploader.utils.NetworkTools;
import com.huawei.hae.mcloud.bundle.base.network.callback.StringCallback;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives surface lifecycle events so the camera opens only on a live surface, and torch button
 * taps through onClick; handleDecode, getHandler, getViewfinderView and drawViewfinder are public
 * for code outside the fragment.
 */
public class BarcodeFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "BarcodeFragment";

    /**
     * Key under which goToUpLoadPicFragment stores the ParamData in the Bundle passed to the
     * upload screen.
     */
    public static final String BUNDLE_DATA_DELIVERY_KEY = "bundle_data_delivery_key";

    /**
     * Set only when the host activity is a MainActivity; if it stays null, reqCameraPermission
     * logs and asks for nothing.
     */
    private MainActivity mainActivity;

    private View view;

    /**
     * Built in initCamera after the camera opens and set to null in releaseResources; while it is
     * null, goOnScanQrcode does nothing and no restart message can be sent.
     */
    private CaptureActivityHandler handler;

    private SurfaceView mSurfaceView;

    private ViewfinderView viewfinderView;

    private TextView mTvTitleDesc;

    /**
     * SurfaceView是否初始化完成
     */
    private boolean hasSurface;

    /**
     * Set to null in onResume and passed as is to the CaptureActivityHandler constructor in
     * initCamera; characterSet is handled the same way.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    private LinearLayout linearLayoutLightHelp;

    private LinearLayout linLayoutScanStatusTip;

    private TextView tVScanStatusTip;

    private ImageView flash_btn;

    /**
     * 下次点击是否开灯
     */
    private boolean isTorchOff = true;

    private TextView tvLightOperationDesc;

    private RelativeLayout mReLayout_title_tip;

    /**
     * Set to true by the permission callback or by the self-check in onResume; nothing in this
     * class sets it back to false.
     */
    private boolean isHasCameraPermission = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_barcode, null);
        initView();
        return view;
    }

    private void initView() {
        //初始化 CameraManager
        CameraManager.init(getActivity().getApplication());

        mSurfaceView = (SurfaceView) view.findViewById(R.id.preview_view);

        mReLayout_title_tip = (RelativeLayout) view.findViewById(R.id.reLayout_title_tip);

        viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);

        mTvTitleDesc = (TextView) view.findViewById(R.id.tv_desc);

        linearLayoutLightHelp = (LinearLayout) view.findViewById(R.id.ll_light_help);
        tvLightOperationDesc = (TextView) view.findViewById(R.id.tv_light_operation_tesc);

        linLayoutScanStatusTip = (LinearLayout) view.findViewById(R.id.ll_scan_status_tip);
        tVScanStatusTip = (TextView) view.findViewById(R.id.tv_scan_status_desc);

        flash_btn = (ImageView) view.findViewById(R.id.flash_btn);
        flash_btn.setOnClickListener(this);

        // Asked each time the view is created; the answer only sets the flag and the title tip,
        // and the camera itself is opened from onResume or surfaceCreated.
        reqCameraPermission();
    }

    private void reqCameraPermission() {
        if (null == mainActivity) {
            Log.e(TAG, " reqCameraPermission mainActivity is null.");
            return;
        }
        // On grant the title tip is hidden and the flag remembered; on denial the tip is shown so
        // the user sees why no preview appears.
        mainActivity.reqPermission(new IRequestPermissionsListener() {
            @Override
            public void onPermissionsResultCallBack(boolean isHasPermission) {
                Log.i(TAG, "reqCameraPermission onPermissionsResultCallBack isHasPermission--->" + isHasPermission);
                if (isHasPermission) {
                    isHasCameraPermission = true;
                    mReLayout_title_tip.setVisibility(View.GONE);
                } else {
                    mReLayout_title_tip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        //camera init
        Log.i(TAG, "onResume  hasSurface---->" + hasSurface);
        LogTools.i(TAG + " onResume  hasSurface---->" + hasSurface);
        // If the surface outlived the last pause it is reused and the camera opens now; otherwise
        // this fragment registers as the callback and surfaceCreated opens the camera once the
        // surface is ready.
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();

        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // 如果SurfaceView已经渲染完毕，会回调surfaceCreated，在surfaceCreated中调用initCamera()
            surfaceHolder.addCallback(this);
            // Older platform versions need this type for a camera preview surface; newer ones
            // ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // The beep plays only in normal ringer mode; silent or vibrate mode sets playBeep to
        // false, and initBeepSound then creates no player.
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        // Vibration is switched on at every resume whatever the ringer mode is.
        vibrate = true;

        Log.i(TAG, "onResume isHasCameraPermission--->" + isHasCameraPermission);
        // Handles a grant that the callback has not reported: on API 23 and higher, any CAMERA
        // result other than denied counts as granted and hides the tip; below API 23 the flag only
        // changes through the callback.
        if (!isHasCameraPermission) {//判断sdk版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkSelfPermissionCarmerRet = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
                if (PackageManager.PERMISSION_DENIED != checkSelfPermissionCarmerRet) {
                    Log.i(TAG, " camera have permission.");
                    isHasCameraPermission = true;
                    mReLayout_title_tip.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        Log.i(TAG, "surfaceCreated start hasSurface---->" + hasSurface);
        LogTools.i(TAG + " surfaceCreated start hasSurface---->" + hasSurface);
        // The flag stops a second surfaceCreated from opening the driver again while the surface
        // is already marked as ready.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
        Log.i(TAG, "surfaceCreated end hasSurface---->" + hasSurface);
        LogTools.i(TAG + " surfaceCreated end hasSurface---->" + hasSurface);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume registers the callback and waits, and does not open
        // the camera on a destroyed surface.
        hasSurface = false;
        Log.i(TAG, "surfaceDestroyed");
        Log.i(TAG, "surfaceCreated  surfaceDestroyed---->" + hasSurface);
        LogTools.i(TAG + " surfaceCreated  surfaceDestroyed---->" + hasSurface);
    }

    /**
     * If openDriver throws an IOException or a RuntimeException, the method logs and returns
     * before a handler is built, so no decoding starts and goOnScanQrcode has no handler to
     * restart. On success an existing handler is kept, a new one is created only when none exists,
     * and moveView then places the hint views around the framing rectangle.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Log.i(TAG, "initCamera IOException.");
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            Log.i(TAG, "initCamera RuntimeException.");
            e.printStackTrace();
            return;
        }

        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
        moveView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        LogTools.i(TAG + " onPause.");
        // The camera is closed here, so the torch state is reset: isTorchOff becomes true, the
        // button shows the off image, and the hint again offers to turn the light on.
        releaseResources();
        isTorchOff = true;
        flash_btn.setBackgroundResource(R.drawable.img_open_light_default);
        setLightOperationDesc(getString(R.string.barframent_flash_light_open_tip));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // The beep player is released only here, so it survives pause and resume, and
        // initBeepSound reuses it while it is not null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The handler is stopped before the driver is closed, and set to null so initCamera builds a
     * fresh one on the next resume.
     */
    private void releaseResources() {
        LogTools.i(TAG + " releaseResources.");
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * A null result or empty text restarts scanning at once, with no beep and no message; only
     * non-empty text gets the beep or vibration and goes to parsing.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        if (null == result) {
            Log.e(TAG, "handleDecode result is null.");
            goOnScanQrcode();
            return;
        }
        String resultStr = result.getText();
        if (TextUtils.isEmpty(resultStr)) {
            Log.e(TAG, "handleDecode resultStr is null.");
            goOnScanQrcode();
            return;
        }
        playBeepSoundAndVibrate();
        Log.i(TAG, "handleDecode resultStr--->" + resultStr);
        parseQrcodeResult(resultStr);

    }

    /**
     * The parser reports through the listener: a QrcodeBean on success starts the status query,
     * and an int error code goes to dealParseQrcodeFailCall.
     */
    private void parseQrcodeResult(String resultStr) {
        QrcodeParseManager.getInstance().getQrcodeResult(resultStr, new QrcodeParseManager.IQrcodeResultListener() {
            @Override
            public void onCallBackSuccess(QrcodeBean qrcodeBean) {//相关信息对象
                Log.i(TAG, "onCallBackSuccess.");
                startQueryQrcodeStatus(qrcodeBean);
            }

            @Override
            public void onCallBackFail(int errorCode) {//失败返回码
                Log.i(TAG, "parseQrcodeResult errorCode--->" + errorCode);
                dealParseQrcodeFailCall(errorCode);
            }

        });
    }

    /**
     * 查询二维码
     */
    private void startQueryQrcodeStatus(final QrcodeBean qrcodeBean) {
        Log.i(TAG, "startQueryQrcodeStatus.");
        if (null == qrcodeBean) {
            Log.e(TAG, "startQueryQrcodeStatus qrcodeBean is null.");
            return;
        }
        String uniqueID = qrcodeBean.getUniqueID();
        if (TextUtils.isEmpty(uniqueID)) {
            Log.e(TAG, "startQueryQrcodeStatus uniqueID is null.");
            return;
        }
        showProgressDialog();
        String url = UrlServices.getQueryQrcodeStatusUrl();
        String reqParam = getReqParam(qrcodeBean);
        Log.i(TAG, "startQueryQrcodeStatus mReqParamId--->" + reqParam);
        NetworkTools.post(getActivity(), url, reqParam, new StringCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, String result) {
                LogTools.i(TAG + " startQueryQrcodeStatus onSuccess. result---->" + result);
                dealSuccessQrcodeStatus(result, qrcodeBean);
            }

            @Override
            public void onFailure(int code, String failMessage) {
                Log.e(TAG, "startQueryQrcodeStatus onFailure code--->" + code + " failMessage--->" + failMessage);
                LogTools.i(TAG + " startQueryQrcodeStatus onFailure code--->" + code + " failMessage--->" + failMessage);
                cancelProgressDialog();
                // getString needs the fragment to be attached, so once it is detached the UI
                // updates and the restart are skipped; the dialog has already been dismissed
                // above.
                if (!isAdded()) {
                    return;
                }
                setQrcodeStatusDesc(getString(R.string.server_connect_error));
                mReLayout_title_tip.setVisibility(View.GONE);
                goOnScanQrcode();

            }
        });

    }

    /**
     * An empty body closes the dialog, shows the server data error and resumes scanning. Otherwise
     * QrcodeStatusManager reads the body; on success the dialog stays up and the app info query
     * follows.
     */
    private void dealSuccessQrcodeStatus(String serverAppInfoStr, final QrcodeBean qrcodeBean) {
        if (TextUtils.isEmpty(serverAppInfoStr)) {
            cancelProgressDialog();
            Log.e(TAG, "dealSuccessQrcodeStatus serverAppInfoStr is null.");
            setQrcodeStatusDesc(getString(R.string.server_data_error));
            goOnScanQrcode();
            return;
        }

        QrcodeStatusManager.getInstance().getQrcodeStatus(serverAppInfoStr, new QrcodeStatusManager.IQrcodeStatusManager() {

            @Override
            public void onSuccess() {
                Log.i(TAG, "dealSuccessQrcodeStatus onSuccess.");
                startQueryAppInfo(qrcodeBean);
            }

            @Override
            public void onFail(String failSatus) {
                cancelProgressDialog();
                Log.e(TAG, "dealSuccessAppBaseInfo onFail failSatus---->" + failSatus);
                // End and not found get their own text in the status line, and a server exception
                // or any other value gets the server data error. Expiry alone is shown in the
                // title tip with the status line left as it was; in all other cases the title tip
                // is hidden. Every case resumes scanning.
                String qrcodeStatus;
                boolean isShowRelayTitle = false;
                if (QrcodeStatusManager.QRCODE_STATUS_END.equals(failSatus)) {
                    qrcodeStatus = getString(R.string.qrcode_status_end);
                } else if (QrcodeStatusManager.QRCODE_STATUS_EXPIRY.equals(failSatus)) {
                    qrcodeStatus = getString(R.string.qrcode_status_expiry);
                    mReLayout_title_tip.setVisibility(View.VISIBLE);
                    mTvTitleDesc.setText(getString(R.string.qrcode_status_expiry));
                    isShowRelayTitle = true;
                } else if (QrcodeStatusManager.QRCODE_STATUS_NOTFOUND.equals(failSatus)) {
                    qrcodeStatus = getString(R.string.qrcode_status_unfind);
                } else if (QrcodeStatusManager.SERVER_RESPON_EXCEPTION_ERROR.equals(failSatus)){
                    qrcodeStatus = getString(R.string.server_data_error);
                } else{
                    qrcodeStatus = getString(R.string.server_data_error);
                }
                if(!isShowRelayTitle){
                    setQrcodeStatusDesc(qrcodeStatus);
                    mReLayout_title_tip.setVisibility(View.GONE);
                }
               
                goOnScanQrcode();
            }
        });
    }

    /**
     * 查询二维码的相关信息
     *
     * @param qrcodeBean
     */
    private void startQueryAppInfo(final QrcodeBean qrcodeBean) {
        String url = UrlServices.getQueryAppBaseInfoUrl();
        String reqParam = getReqParam(qrcodeBean);
        Log.i(TAG, "startQueryAppInfo nReqParamId--->" + reqParam);
        NetworkTools.post(getActivity(), url, reqParam, new StringCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, String result) {
                cancelProgressDialog();
                LogTools.i(TAG + " startQueryAppInfo onSuccess result---->" + result);
                dealSuccessAppBaseInfo(result, qrcodeBean);
            }

            @Override
            public void onFailure(int code, String failMsg) {
                cancelProgressDialog();
                Log.e(TAG, "startQueryAppInfo onFailure code--->" + code + "  failMsg---->" + failMsg);
                LogTools.i(TAG + " startQueryAppInfo onFailure code--->" + code + "  failMsg---->" + failMsg);
                setQrcodeStatusDesc(getString(R.string.server_connect_error));
                mReLayout_title_tip.setVisibility(View.GONE);
                goOnScanQrcode();
            }
        });
    }

    /**
     * An empty body shows the server data error and resumes scanning. The status text that
     * AppInfoManager passes to onFail is shown as is; setQrcodeStatusDesc ignores it when it is
     * empty.
     */
    private void dealSuccessAppBaseInfo(String serverAppInfoStr, final QrcodeBean qrcodeBean) {
        if (TextUtils.isEmpty(serverAppInfoStr)) {
            Log.e(TAG, "dealSuccessAppBaseInfo serverAppInfoStr is null.");
            setQrcodeStatusDesc(getString(R.string.server_data_error));
            goOnScanQrcode();
            return;
        }
        AppInfoManager.getInstance().getAppBaseInfo(serverAppInfoStr, new AppInfoManager.IAppBaseInfoListener() {
            @Override
            public void onSuccess(AppBaseInfos appBaseInfos) {
                Log.i(TAG, "dealSuccessAppBaseInfo onSuccess.");
                // Returns without a message and without restarting the preview, so scanning stays
                // stopped until the next resume.
                if (null == appBaseInfos) {
                    Log.e(TAG, "dealSuccessAppBaseInfo onSuccess appBaseInfos is null.");
                    return;
                }
                // If getParamData gets a null argument it returns null, and that null is what gets
                // passed on. On "N" the upload screen opens with no identity check. On "Y" the
                // uniportal ID carried in the code must equal the logged-in user ID; otherwise the
                // account switch screen opens. Any other flag value shows the server data error and
                // scanning goes on.
                ParamData paramData = getParamData(appBaseInfos, qrcodeBean);
                String verifyFlag = appBaseInfos.getVerifyFlag();
                Log.i(TAG, "dealSuccessAppBaseInfo verifyFlag--->" + verifyFlag);
                LogTools.i(TAG + " dealSuccessAppBaseInfo verifyFlag--->" + verifyFlag);
                if (AppInfoManager.APP_VERIFY_FLAG_N.equals(verifyFlag)) {
                    goToUpLoadPicFragment(paramData);
                } else if (AppInfoManager.APP_VERIFY_FLAG_Y.equals(verifyFlag)) {
                    String upid = qrcodeBean.getUniportalID();
                    Log.i(TAG, "dealSuccessAppBaseInfo upid--->" + upid);
                    LogTools.i(TAG + " dealSuccessAppBaseInfo upid--->" + upid);
                    Log.i(TAG, "dealSuccessAppBaseInfo ud--->" + UserInfo.getUserId());
                    LogTools.i(TAG + " dealSuccessAppBaseInfo ud--->" + UserInfo.getUserId());
                    if (upid.equals(UserInfo.getUserId())) {
                        goToUpLoadPicFragment(paramData);
                    } else {
                        goToReplaceAccountFragment();
                    }
                } else {
                    setQrcodeStatusDesc(getString(R.string.server_data_error));
                    goOnScanQrcode();
                }
            }

            @Override
            public void onFail(String failSatus) {
                Log.e(TAG, "dealSuccessAppBaseInfo onFail failSatus---->" + failSatus);
                setQrcodeStatusDesc(failSatus);
                goOnScanQrcode();
            }
        });
    }

    /**
     * 解析二维码失败处理
     *
     * @param errorCode
     */
    private void dealParseQrcodeFailCall(int errorCode) {
        Log.i(TAG, "dealParseQrcodeFailCall.");
        if (QrcodeConstant.QRCODE_TYPE_NOT_CCPUPLOADER_ERROR == errorCode) {
            Log.e(TAG, "dealParseQrcodeFailCall errorCode--->" + errorCode);
        } else if (QrcodeConstant.QRCODE_TYPE_FORMAT_ERROR == errorCode) {
            Log.e(TAG, "dealParseQrcodeFailCall errorCode--->" + errorCode);
        } else if (QrcodeConstant.QRCODE_TYPE_UNKNOW_ERROR == errorCode) {
            Log.e(TAG, "dealParseQrcodeFailCall errorCode--->" + errorCode);
        }
        setQrcodeStatusDesc(getString(R.string.qrcode_status_fail_Illegal));
        goOnScanQrcode();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Delegates to the viewfinder overlay so callers outside the fragment can ask it to redraw.
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private boolean playBeep;
    private boolean vibrate;

    private MediaPlayer mediaPlayer;
    /**
     * BEEP_VOLUME applies to both the left and right channels; VIBRATE_DURATION is in
     * milliseconds, so each vibration lasts 200 ms.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    /**
     * The volume keys are pointed at the music stream, which the beep also uses. The raw resource
     * is read through its descriptor with start offset and length, because it lies inside the app
     * package. The descriptor is closed once the data source is set, and prepare runs
     * synchronously. On IOException the player is set to null, so no beep plays and the next
     * resume tries again.
     */
    private void initBeepSound() {

        if (playBeep && mediaPlayer == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
                e.printStackTrace();
                Log.i(TAG, "initBeepSound IOException.");
            }
        }
    }

    /**
     * Sound needs both the flag and a prepared player; vibration only needs its flag.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds the player after each play so that the next start in playBeepSoundAndVibrate plays
     * the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash_btn:
                // isTorchOff is true when the next tap should switch the light on. The button image
                // and hint text are updated to match the new state.
                if (isTorchOff) {
                    isTorchOff = false;
                    CameraManager.turnOnFlash();
                    flash_btn.setBackgroundResource(R.drawable.img_open_light_on);
                    setLightOperationDesc(getString(R.string.barframent_flash_light_close_tip));
                } else {
                    isTorchOff = true;
                    CameraManager.turnOffFlash();
                    flash_btn.setBackgroundResource(R.drawable.img_open_light_default);
                    setLightOperationDesc(getString(R.string.barframent_flash_light_open_tip));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The framing rectangle comes from CameraManager; if it is null, both hint views keep their
     * layout visibility and position. The posted runnables run after the views are laid out. With
     * top 300, bottom 900 and height 600, the light hint moves to 300 + 600/2 = 600 px and the
     * status tip to 900 - 600/6 = 800 px, using integer division.
     */
    private void moveView() {
        final Rect frame = CameraManager.get().getFramingRect();
        if (null == frame) {
            Log.e(TAG, "moveView frame is null.");
            return;
        }
        linearLayoutLightHelp.post(new Runnable() {
            @Override
            public void run() {
                linearLayoutLightHelp.setVisibility(View.VISIBLE);
                linearLayoutLightHelp.setTranslationY(frame.top + frame.height() / 2);
            }
        });

        linLayoutScanStatusTip.post(new Runnable() {
            @Override
            public void run() {
                linLayoutScanStatusTip.setVisibility(View.VISIBLE);

                linLayoutScanStatusTip.setTranslationY(frame.bottom - frame.height() / 6);
            }
        });

    }

    /**
     * The ParamData may be null, which happens when getParamData got a null argument, and it is
     * stored as is.
     */
    private void goToUpLoadPicFragment(ParamData paramData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DATA_DELIVERY_KEY, paramData);
        fragmentLogic.toUpload(bundle);
    }

    private void goToReplaceAccountFragment() {
        fragmentLogic.toReplaceAccount();
    }

    /**
     * Returns null if either argument is null. The file name joins the code's file name and
     * uniqueID with an underscore, so "report" and "42" give "report_42". Picture count and size
     * come from the server's app info, and the ID and upload type come from the scanned code.
     */
    private ParamData getParamData(AppBaseInfos appBaseInfos, QrcodeBean qrcodeBean) {
        if (null == appBaseInfos) {
            Log.e(TAG, "getParamData appBaseInfos is null.");
            return null;
        }
        if (null == qrcodeBean) {
            Log.e(TAG, "getParamData qrcodeBean is null.");
            return null;
        }
        ParamData paramData = new ParamData();
        paramData.setUpLoadUniqueID(qrcodeBean.getUniqueID());
        paramData.setUpLoadFileName(qrcodeBean.getFileName() + "_" + qrcodeBean.getUniqueID());
        paramData.setUpLoadType(qrcodeBean.getUploadType());
        paramData.setUpLoadPicCount(appBaseInfos.getPicCount());
        paramData.setUpLoadPicSize(appBaseInfos.getPicSize());
        return paramData;
    }


    /**
     * 设置二维码的状态描述信息
     *
     * @param statusDesc
     */
    private void setQrcodeStatusDesc(String statusDesc) {
        if (TextUtils.isEmpty(statusDesc)) {
            Log.e(TAG, "BarcodeFragment setQrcodeStatusDesc statusDesc--->" + statusDesc);
            return;
        }
        tVScanStatusTip.setText(statusDesc);
    }

    /**
     * 继续扫描
     */
    private void goOnScanQrcode() {
        Log.i(TAG, "goOnScanQrcode.");
        if (null != handler) {
            handler.sendEmptyMessage(R.id.restart_preview);
        }
    }

    /**
     * One dialog serves both requests of a scan; it opens before the status query and closes on a
     * status failure or when the app info query ends.
     */
    private ProgressDialog mProgressDialog;

    /**
     * A new dialog is built only when none exists or the last one is no longer showing, so
     * repeated calls do not stack dialogs. It cannot be cancelled by the back key or by touching
     * outside it.
     */
    private void showProgressDialog() {
        if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getString(R.string.barframent_query_waiting_tip));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * The reference is kept after dismiss; showProgressDialog then sees that it is not showing and
     * builds a new one.
     */
    private void cancelProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A null bean gives an empty string body. If put throws, the exception is only printed and the
     * object is sent without the key as "{}"; a null uniqueID also leaves the key out, because
     * org.json drops keys whose value is null.
     */
    private String getReqParam(QrcodeBean qrcodeBean) {
        String reqParamId = "";
        if (null == qrcodeBean) {
            Log.e(TAG, "qrcodeBean is null.");
            return reqParamId;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uniqueID", qrcodeBean.getUniqueID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqParamId = jsonObject.toString();
        Log.i(TAG, "getReqParam reqParamId--->" + reqParamId);
        return reqParamId;
    }

    private void setLightOperationDesc(String desc){
        tvLightOperationDesc.setText(desc);
    }

    /**
     * Implemented inline in reqCameraPermission and handed to MainActivity.reqPermission, which
     * reports whether the permission is held.
     */
    public interface IRequestPermissionsListener {


        /**
         * get Permissions Result CallBack
         *
         * @param isHasPermission is has Permission
         */
        void onPermissionsResultCallBack(boolean isHasPermission);
    }

}
