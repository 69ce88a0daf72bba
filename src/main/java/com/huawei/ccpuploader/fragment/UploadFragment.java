/*
 * Runs the photo-upload screen: it builds a list of LocalMedia images from saved data, the album
 * picker, the system camera and the system cropper, shows them in a grid, and sends them through
 * UpLoaderManager. The images list is shared by all of these paths. Each change to it is pushed to
 * the ImagesObservable singleton so the album screen sees the same selection, and it is written
 * back through saveDataToSp before leaving the screen or when the fragment is destroyed. The
 * visible panel depends on state: empty, grid, complete, or reload after a failed config query.
 */
package com.huawei.ccpuploader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ccpuploader.MainActivity;
import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.adapter.PhotoUploadAdapter;
import com.huawei.ccpuploader.common.CommonDialog;
import com.huawei.ccpuploader.common.UserInfo;
import com.huawei.ccpuploader.photoselector.PhotoAlbumActivity;
import com.huawei.ccpuploader.photoselector.observable.ImagesObservable;
import com.huawei.ccpuploader.uploader.decoration.GridSpacingItemDecoration;
import com.huawei.ccpuploader.uploader.entity.LocalMedia;
import com.huawei.ccpuploader.uploader.entity.ParamData;
import com.huawei.ccpuploader.uploader.nas.UpLoaderManager;
import com.huawei.ccpuploader.utils.LogTools;
import com.huawei.ccpuploader.utils.PictureFileUtils;
import com.huawei.ccpuploader.utils.ScreenUtils;
import com.huawei.ccpuploader.widget.PhotoPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Owns the images list and its grid adapter. Camera, crop, album and upload results all arrive
 * asynchronously through activity results, a Handler or UpLoaderManager callbacks, and each one
 * mutates that same list.
 */
public class UploadFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "UploadFragment";

    private RelativeLayout layout_title;
    private PhotoPopupWindow popupWindow;
    /**
     * The single working list of selected images. The adapter, the handler, the delete dialog and
     * the upload callbacks all mutate this same instance rather than copies.
     */
    private List<LocalMedia> images = new ArrayList<>();
    private ParamData dataBean;

    private ImageView iv_scan;
    private TextView tv_logout;
    private TextView tv_title;
    private TextView tv_upload;

    private RelativeLayout layout_empty;
    private ImageView iv_ablum;
    private ImageView iv_camera;

    private RecyclerView rv_upload;
    private PhotoUploadAdapter adapter;

    /**
     * Maximum number of pictures, passed to the adapter and to the album screen. It stays 5 unless
     * initData finds a ParamData.
     */
    private int picCount = 5;
    private String outputCameraPath = "/Pictures/CppUploader";
    private File cameraFile;
    /**
     * Absolute path of the file handed to the camera, set in startOpenCamera and read later when
     * message 18 adds the captured picture.
     */
    private String cameraPath;
    private int REQUESTCODE_CAMERA = 1000;

    private String outputCropPath = "/Pictures/CppUploader";
    /**
     * Output file of the latest crop request. Message 19 reads it after REQUESTCODE_CROP returns
     * OK.
     */
    private String cropPath;
    private int REQUESTCODE_CROP = 2000;
    /**
     * Index of the grid item being cropped. It stays -1 until a picture item is tapped, and
     * message 19 indexes images with it.
     */
    private int cutPosition = -1;

    private LinearLayout layout_complete;
    private TextView tv_continue;

    private UpLoaderManager upLoaderManager;

    private LinearLayout layout_upload;
    private RelativeLayout layout_reload;
    private ImageView iv_reload;
    private TextView tv_reload_msg;
    private TextView tv_username;
    private TextView tv_userid;
    private TextView tv_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // Stores the ParamData under the same key initData reads, so a recreated fragment rebuilds
        // the same picture limit and manager.
        if (dataBean != null){
            outState.putSerializable(BarcodeFragment.BUNDLE_DATA_DELIVERY_KEY, dataBean);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the saved state over the fragment arguments, reads ParamData from it and creates
     * upLoaderManager on every branch, so the manager is never null afterwards. It then restores
     * previously saved images. For example, with savedInstanceState null and arguments carrying a
     * ParamData whose count is 9, picCount becomes 9 and the manager is built with that data.
     */
    private void initData(Bundle savedInstanceState) {
        Bundle bundle = null;
        if(savedInstanceState != null){
            bundle = new Bundle();
            // Copies the saved state into a fresh Bundle instead of using it directly.
            bundle.putAll(savedInstanceState);
            LogTools.i(TAG+"--onCreate--initData--savedInstanceState!=null");
        }else {
            bundle = getArguments();
            LogTools.i(TAG+"--onCreate--initData--savedInstanceState==null--bundle=getArguments()");
        }

        if (bundle != null) {
            dataBean = (ParamData) bundle.getSerializable(BarcodeFragment.BUNDLE_DATA_DELIVERY_KEY);
            if (dataBean != null) {
                picCount = dataBean.getUpLoadPicCount();
                LogTools.i(TAG+"--onCreate--initData--bundle--ParamData--getUpLoadPicCount()=="+picCount);
                upLoaderManager = new UpLoaderManager(getActivity(), dataBean);
            } else {
                upLoaderManager = new UpLoaderManager(getActivity(), null);
                LogTools.i(TAG+"--onCreate--initData--bundle--ParamData==null");
            }
        } else {
            upLoaderManager = new UpLoaderManager(getActivity(), null);
            LogTools.i(TAG+"--onCreate--initData--bundle==null");
        }

        // Restores images persisted by an earlier saveDataToSp call and replaces the current list
        // only when something was saved.
        List<LocalMedia> spSaveImages = upLoaderManager.loadDataFromSp();
        if (spSaveImages != null && spSaveImages.size() > 0) {
            images.clear();
            for (LocalMedia spSaveMedia : spSaveImages) {
                if(!TextUtils.isEmpty(spSaveMedia.getPath())){
                    File sFile = new File(spSaveMedia.getPath());
                    // File.length() returns 0 for a missing or empty file, so this drops entries
                    // whose file was deleted since the list was saved.
                    if(sFile != null && sFile.length() > 0){
                        images.add(spSaveMedia);
                    }
                }
            }
        }

        // Publishes the restored list so the album screen starts from the same selection.
        ImagesObservable.getInstance().saveSelectLocalMedia(images);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params come from the fragment
        // container rather than from the inflated XML.
        View view = inflater.inflate(R.layout.fragment_upload, null);

        initView(view);
        return view;
    }

    private void initView(View view) {
        layout_title = (RelativeLayout) view.findViewById(R.id.layout_title);
        iv_scan = (ImageView) view.findViewById(R.id.iv_scan);
        tv_logout = (TextView) view.findViewById(R.id.tv_logout);

        layout_empty = (RelativeLayout) view.findViewById(R.id.layout_empty);
        iv_ablum = (ImageView) view.findViewById(R.id.iv_ablum);
        iv_camera = (ImageView) view.findViewById(R.id.iv_camera);

        layout_reload = (RelativeLayout) view.findViewById(R.id.layout_reload);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        tv_reload_msg = (TextView) view.findViewById(R.id.tv_reload_msg);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_userid = (TextView) view.findViewById(R.id.tv_userid);
        tv_version = (TextView) view.findViewById(R.id.tv_version);

        // The name and id labels keep their layout defaults when UserInfo has no value.
        if(!TextUtils.isEmpty(UserInfo.getUserName())){
            tv_username.setText(""+UserInfo.getUserName());
        }
        if(!TextUtils.isEmpty(UserInfo.getUserId())){
            tv_userid.setText("("+UserInfo.getUserId()+")");
        }
        // Fills the version label from the package versionName, then hides it.
        tv_version.setText(getString(R.string.upload_version)+getVersionName());
        tv_version.setVisibility(View.GONE);

        layout_complete = (LinearLayout) view.findViewById(R.id.layout_complete);
        tv_continue = (TextView) view.findViewById(R.id.tv_continue);

        layout_upload = (LinearLayout) view.findViewById(R.id.layout_upload);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_upload = (TextView) view.findViewById(R.id.tv_upload);
        rv_upload = (RecyclerView) view.findViewById(R.id.rv_upload);

        rv_upload.setHasFixedSize(true);
        // A 3-column grid with 2dp spacing. The column count given here must match the
        // GridLayoutManager span below.
        rv_upload.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getActivity(), 2.0F),
                false));
        rv_upload.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_upload.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives picCount so it can limit how many pictures the grid accepts.
        adapter = new PhotoUploadAdapter(getActivity(), picCount);
        rv_upload.setAdapter(adapter);
        adapter.bindImagesData(images);

        setListener();

        // Queries upload configuration as soon as the view exists. Its failure callback switches
        // the screen to the reload panel.
        getUploadCfgAuth();
    }

    private void setListener() {
        iv_scan.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        iv_ablum.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
        layout_reload.setOnClickListener(this);

        // Runs before popupWindow is created below, which is why onAddItemListener checks
        // popupWindow for null.
        setEmptyLayout();
        adapter.setOnAddItemListener(new PhotoUploadAdapter.PhotoUploadAdapterOnItemListener() {
            @Override
            public void onAddItemListener(View v) {
                // isDoubleClick is shared with onClick, so a fast tap on any control also
                // suppresses the next tap on another one within the window.
                if(isDoubleClick()){
                    return;
                }

                // Dismisses any open popup first, so a repeated tap re-anchors it under the title
                // bar instead of stacking a second one.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (layout_title != null) {
                        popupWindow.showAsDropDown(layout_title);
                    }
                }
            }

            @Override
            public void onPictureItemListener(int position){
                if(isDoubleClick()){
                    return;
                }

                // Remembers the index before launching the cropper, because the crop result
                // arrives later in message 19 and has no other way to know which item to replace.
                cutPosition = position;
                crop(images.get(position).getPath());
            }

            @Override
            public void onDelPictureListener(int position){
                if(isDoubleClick()){
                    return;
                }

                CommonDialog.show(getActivity(), getString(R.string.upload_picture_del),
                        getString(R.string.upload_album_cancel), getString(R.string.upload_picture_confirm),
                new CommonDialog.ButtonListener() {
                    @Override
                    public void onSure(){
                        // Finds the first entry with the same path as the tapped one and removes
                        // it. The break leaves the for-each loop right after the removal, so the
                        // iterator is never advanced over the modified list.
                        LocalMedia oldMedia = images.get(position);
                        for(LocalMedia media : images){
                            if(media.getPath().equals(oldMedia.getPath())){
                                images.remove(media);
                                ImagesObservable.getInstance().saveSelectLocalMedia(images);
                                break;
                            }
                        }
                        // Notifies by the tapped position, which matches the removed entry when it
                        // was the first one with that path.
                        adapter.notifyItemRemoved(position);
                        setEmptyLayout();
                    }

                    @Override
                    public void onCancel(){
                    }
                });


            }
        });

        popupWindow = new PhotoPopupWindow(getActivity());
        popupWindow.setOnItemClickListener(new PhotoPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                // Item 0 opens the camera and item 1 opens the album. Other positions do nothing.
                switch (positon) {
                    case 0: {
                        startOpenCamera();
                        break;
                    }
                    case 1: {
                        // Pushes the current list to the observable first, so the album screen
                        // opens with these pictures already marked as selected.
                        ImagesObservable.getInstance().saveSelectLocalMedia(images);
                        Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                        intent.putExtra("picCount", picCount);
                        // 0x111 is the album request code, shared with the iv_ablum button.
                        // onActivityResult recognizes the album return by this value.
                        startActivityForResult(intent, 0x111);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every button in the screen is throttled by the same 600 ms window from isDoubleClick.
        if(isDoubleClick()){
            return;
        }

        switch (v.getId()) {
            case R.id.iv_scan: {
                // Leaving for the scanner or the login screen persists the current list first, so
                // initData can restore it next time.
                upLoaderManager.saveDataToSp(images);
                fragmentLogic.toBarcode(null);
                break;
            }
            case R.id.tv_logout: {
                upLoaderManager.saveDataToSp(images);
                fragmentLogic.toLogin();
                break;
            }
            case R.id.tv_upload: {
                upLoad();
                break;
            }
            case R.id.iv_ablum: {
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                intent.putExtra("picCount", picCount);
                startActivityForResult(intent, 0x111);
                break;
            }
            case R.id.iv_camera: {
                startOpenCamera();
                break;
            }
            case R.id.tv_continue: {
                // Unlike iv_scan, this does not save the list. It is only reachable from the
                // complete panel, shown after a successful upload has cleared both the list and
                // its saved copy.
                fragmentLogic.toBarcode(null);
                break;
            }
            case R.id.layout_reload: {
                // Retries the config query from the reload panel.
                getUploadCfgAuth();
                break;
            }

        }
    }

    /**
     * Shows the grid when there are images and the empty panel otherwise. In both cases the
     * complete and reload panels are hidden, so exactly one of empty or upload is visible.
     */
    private void setEmptyLayout() {
        if (images != null && images.size() > 0) {
            layout_empty.setVisibility(View.GONE);
            layout_complete.setVisibility(View.GONE);
            layout_upload.setVisibility(View.VISIBLE);
            layout_reload.setVisibility(View.GONE);
        } else {
            layout_empty.setVisibility(View.VISIBLE);
            layout_complete.setVisibility(View.GONE);
            layout_upload.setVisibility(View.GONE);
            layout_reload.setVisibility(View.GONE);
        }
    }

    /**
     * Null-checks each view because it runs from an upload callback. It leaves layout_reload
     * unchanged.
     */
    private void setCompleteLayout() {
        if (layout_complete != null) {
            layout_complete.setVisibility(View.VISIBLE);
        }
        if (layout_empty != null) {
            layout_empty.setVisibility(View.GONE);
        }
        if (layout_upload != null) {
            layout_upload.setVisibility(View.GONE);
        }
    }

    //取出Android7.0以上uri
    private Uri parUri(File cameraFile) {
        // The authority is the package name plus ".provider". FileProvider only accepts it if a
        // provider with that exact authority is registered for the app.
        String authority = getActivity().getPackageName() + ".provider";
        LogTools.i(TAG + "--parUri--authority==" + authority);
        Uri imageUri = null;
        // SDK_INT greater than M means API 24 and up, where a content Uri from FileProvider is
        // used. API 23 and below get a plain file Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            //通过FileProvider创建一个content类型的Uri（适配7.0）
            imageUri = FileProvider.getUriForFile(getActivity(), authority, cameraFile);
        } else {
            imageUri = Uri.fromFile(cameraFile);
        }
        LogTools.i(TAG + "--parUri--imageUri==" + imageUri);
        return imageUri;
    }

    /**
     * 从系统相机拍照获取图片
     */
    private void startOpenCamera() {
        // The permission callback only logs its result. The capture intent below is built straight
        // after the request is made.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.reqPermission(new BarcodeFragment.IRequestPermissionsListener() {
                @Override
                public void onPermissionsResultCallBack(boolean isHasPermission) {
                    LogTools.i(TAG + "--PhotoPopupWindow--onPermissionsResultCallBack--isHasPermission==" + isHasPermission);
                }
            });
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle ACTION_IMAGE_CAPTURE, no file is created and nothing is launched.
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Creates the output file before launching, so the camera writes straight into it and
            // cameraPath can later point at the result.
            cameraFile = PictureFileUtils.createCameraFile(getActivity(), PictureFileUtils.TYPE_IMAGE, outputCameraPath, ".JPEG");
            cameraPath = cameraFile.getAbsolutePath();
            //避免在Android 7.0以上调用FileUriExposedException
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, parUri(cameraFile));
            LogTools.i(TAG + "--startOpenCamera--cameraPath==" + cameraPath);
            startActivityForResult(cameraIntent, REQUESTCODE_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera or crop returning OK is handled later through cHandler, which posts message 18
        // or 19 after 500 ms. Other result codes for those requests are ignored.
        LogTools.i(TAG + "--onActivityResult--requestCode==" + requestCode + "--resultCode==" + resultCode);
        if(requestCode == REQUESTCODE_CAMERA){
            if(resultCode == Activity.RESULT_OK){
                cHandler.sendEmptyMessageDelayed(18, 500);
            }
        }else if(requestCode == REQUESTCODE_CROP){
            if(resultCode == Activity.RESULT_OK){
                cHandler.sendEmptyMessageDelayed(19, 500);
            }
        }else if(requestCode == 0x111 && resultCode != Activity.RESULT_OK){
            // Clears before copying, so pictures deselected in the album also leave this list.
            images.clear();
            List<LocalMedia> selectImages = ImagesObservable.getInstance().readSelectLocalMedias();
            if (selectImages != null && selectImages.size() > 0) {
                images.addAll(selectImages);
            }
            adapter.bindImagesData(images);
            setEmptyLayout();
        }
    }

    /**
     * Runs on the thread that created the fragment, so list and adapter changes for camera and
     * crop results stay on that thread.
     */
    Handler cHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Appends the captured file as a new entry marked with setCut(true), republishes
                // the list and asks the media scanner to index the new file.
                case 18:{
                    LocalMedia media = new LocalMedia();
                    media.setPath(cameraPath);
                    images.add(media);
                    media.setCut(true);
                    adapter.notifyDataSetChanged();

                    ImagesObservable.getInstance().saveSelectLocalMedia(images);
                    updateMedia(cameraPath);
                    setEmptyLayout();
                    break;
                }
                // Replaces the path of the item at cutPosition with cropPath. When the entry is
                // marked with setCut(true), as camera captures are, its previous file is deleted
                // first, so only the cropped copy stays on disk.
                case 19:{
                    LocalMedia tMedia = images.get(cutPosition);
                    if(tMedia.isCut()){
                        File tFile = new File(tMedia.getPath());
                        if(tFile != null && tFile.exists()){
                            tFile.delete();
                        }
                    }
                    images.get(cutPosition).setPath(cropPath);

                    adapter.notifyDataSetChanged();
                    ImagesObservable.getInstance().saveSelectLocalMedia(images);
                    setEmptyLayout();
                    break;
                }
            }
        }
    };

    /**
     * Creates a fresh output file, then launches the system crop activity on the given image with
     * scaling and JPEG output into that file. The result comes back with REQUESTCODE_CROP. If the
     * file cannot be created, or anything throws, the user sees a toast and no activity is
     * started.
     */
    private void crop(String imagePath) {
        try {
            File file = new File(imagePath);
            File cropFile = PictureFileUtils.createCameraFile(getActivity(), PictureFileUtils.TYPE_IMAGE, outputCropPath, ".JPEG");
            if (cropFile == null){
                Toast.makeText(getActivity(), "Picture File error", Toast.LENGTH_SHORT).show();
            }else{
                cropPath = cropFile.getAbsolutePath();
                if(cropPath == null){
                    Toast.makeText(getActivity(), "Picture File error", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // On API 24 and up the input is a content Uri, so the crop app needs a read
                    // grant for it.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The input image uses parUri, so it follows the same API split as the camera
                    // output.
                    intent.setDataAndType(parUri(file), "image/*");
                    /*进行缩放*/
                    intent.putExtra("crop", "true");
                    intent.putExtra("scale", true);
                    // With return-data false, the crop app writes to EXTRA_OUTPUT instead of
                    // returning a bitmap in the intent, which is why message 19 reads cropPath.
                    intent.putExtra("return-data", false);
                    //输出到本地
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                    //输出格式
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);

                    startActivityForResult(intent, REQUESTCODE_CROP);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "Picture File error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands one path to MediaScannerConnection so the gallery indexes it. The completion callback
     * only logs the path and Uri.
     */
    private void updateMedia(String filename) {
        LogTools.i(TAG + "--updateMedia--filename==" + filename);
        MediaScannerConnection.scanFile(getActivity(), new String[]{filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                LogTools.i(TAG + "--updateMedia--onScanCompleted--path==" + path + "--uri==" + uri);
            }
        });
    }

    /**
     * Does nothing but show a toast when the list is empty. Otherwise it passes the list to
     * UpLoaderManager. onUploaderStart shows the loader directly, while the success and failure
     * callbacks switch to the UI thread with runOnUiThread before touching views.
     */
    private void upLoad() {
        if (images != null && images.size() > 0) {
            upLoaderManager.upLoad(images, new UpLoaderManager.UpLoaderListener() {
                @Override
                public void onUploaderStart() {
                    showLoadingDialog();
                }

                @Override
                public void onUploaderSuccess(String msg) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, clears the list, its observable copy, the adapter and
                            // the saved copy, so the next session starts empty.
                            images.clear();
                            //clear  发送请求成功，清理下一次的参数
                            ImagesObservable.getInstance().clearSelectedLocalMedia();
                            adapter.notifyDataSetChanged();
                            upLoaderManager.clearUserSaveData();

                            setCompleteLayout();
                            dismissLoading();
                            LogTools.i(TAG + "上传过程全部完成--upLoad--onUploaderSuccess--msg==" + msg);
                        }
                    });
                }

                @Override
                public void onUploaderFailure(String msg) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // One specific message string opens the timeout dialog. The listed
                            // messages and any other message all just show a toast with the text.
                            switch (msg){
                                case "超时了":{
                                    onOvertimeDo();
                                    break;
                                }
                                case "提交数据失败":
                                case "图片为空":
                                case "打包失败":
                                case "打包异常":
                                case "zip包损坏":{
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                default:{
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(getActivity(), "无图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    private String getVersionName() {
        String versionName = "";
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Confirming saves the current list and goes back to the scanner, so the same pictures are
     * restored later. Cancelling leaves the screen unchanged.
     */
    private void onOvertimeDo() {
        CommonDialog.show(getActivity(), getString(R.string.upload_overtime),
                getString(R.string.cancel), getString(R.string.ok),
                new CommonDialog.ButtonListener() {
                    @Override
                    public void onSure() {
                        upLoaderManager.saveDataToSp(images);
                        fragmentLogic.toBarcode(null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void getUploadCfgAuth() {
        // upLoaderManager is assigned on every initData branch, so this guard only matters if
        // initData has not run yet.
        if (upLoaderManager != null) {
            upLoaderManager.queryUploadCfgAuth(new UpLoaderManager.UploadCfgAuthListener() {
                @Override
                public void onUploadCfgAuthStart() {
                    showLoadingDialog();
                }

                @Override
                public void onUploadCfgAuthSuccess(String msg) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // On success, the panel follows the current list through
                            // setEmptyLayout.
                            setEmptyLayout();
                        }
                    });
                }

                @Override
                public void onUploadCfgAuthFailure(String msg) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // On failure, every other panel is hidden and the reload panel shows
                            // the message. The "" + msg concatenation turns a null message into
                            // the text "null".
                            layout_empty.setVisibility(View.GONE);
                            layout_complete.setVisibility(View.GONE);
                            layout_upload.setVisibility(View.GONE);
                            layout_reload.setVisibility(View.VISIBLE);
                            tv_reload_msg.setText(""+msg);
                        }
                    });
                }
            });
        }
    }

    private long lastClick = 0L;
    /**
     * Minimum gap in milliseconds between two accepted taps.
     */
    private long clickTime = 600L;
    /**
     * Returns false and records the time when more than clickTime has passed since the last
     * accepted tap. A rejected tap does not move lastClick. Example: accepted at 1000, a tap at
     * 1400 is rejected, and a tap at 1700 is accepted because 700 > 600.
     */
    private boolean isDoubleClick(){
        long nowCurrent = Calendar.getInstance().getTimeInMillis();
        if((nowCurrent - lastClick) > clickTime){
            lastClick = Calendar.getInstance().getTimeInMillis();
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTools.i(TAG + "--onResume--");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTools.i(TAG + "--onDestroy--");
        // Persists whatever is in the list on destroy. After a successful upload this saves an
        // empty list.
        upLoaderManager.saveDataToSp(images);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogTools.i(TAG + "--onPause--");
    }
}
