/*
 * Uploads a user's selected images as one zip and keeps a per-user record of the selection. upLoad
 * starts an UpLoadThread that asks a server whether uniqueID is still valid. Only on the flag "N"
 * does it zip the images, resizing any over the size limit, and send the zip with EDMUpload; the
 * returned document id and version are then posted to a second endpoint. Each result goes to the
 * UpLoaderListener field. queryUploadCfgAuth is a separate request whose token URL and doc type
 * are handed to EDMUpload. The selection can be saved to and loaded from SPUtils as a JSON array,
 * and clearing it also deletes the zip folder on a background thread once the folder holds more
 * than 100 images.
 */
package com.huawei.ccpuploader.uploader.nas;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.ccpuploader.common.SPUtils;
import com.huawei.ccpuploader.common.UrlServices;
import com.huawei.ccpuploader.common.UserInfo;
import com.huawei.ccpuploader.uploader.edm.EDMUpload;
import com.huawei.ccpuploader.uploader.entity.LocalMedia;
import com.huawei.ccpuploader.uploader.entity.ParamData;
import com.huawei.ccpuploader.utils.LogTools;
import com.huawei.ccpuploader.utils.NetworkTools;
import com.huawei.ccpuploader.utils.zip.Compressor;
import com.huawei.ccpuploader.utils.zip.RxZipTool;
import com.huawei.hae.mcloud.bundle.base.network.callback.StringCallback;
import com.huawei.hae.mcloud.bundle.edm.EDMCallback;
import com.huawei.hae.mcloud.bundle.edm.EDMResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All settings are fixed once the constructor returns. mUpLoaderListener is a plain field read at
 * each callback, so an upLoad call with a new listener also redirects results of any upload still
 * running.
 */
public class UpLoaderManager {
    private String TAG = "UpLoaderManager"; //类标记
    private Context context;
    private Compressor compressor;
    /**
     * Appended directly to a storage root in getZipFilePath and clearFile, so it must start with a
     * slash.
     */
    private String zipPath = "/Pictures/CppUploader"; //压缩文件存储路径
    /**
     * Also sent as fileName in doDataRequest. Every upload from one instance writes to the same
     * zip path.
     */
    private String zipFileName = "ccp_uploader"; //压缩文件存储名字
    private String extName = ".zip"; //压缩文件扩展名
    /**
     * Only the exact, case-sensitive value "EDM" leads to an upload in zipFiles. It is also sent
     * to the config and result endpoints.
     */
    private String uploadType = "EDM"; //上传文件服务器类型
    /**
     * Kept in megabytes and turned into bytes in checkFileSize. The constructor ignores values
     * below 1, so the limit is never under 1 MB.
     */
    private int picSize = 1; //上传图片大小限制（单位：M）
    /**
     * When this stays empty, checkOvertime stops before any request and reports "uniqueID为空".
     */
    private String uniqueID = ""; //用户标识
    /**
     * Built from UserInfo.getUserId in the constructor, so saved selections are stored per user id
     * as it was at construction.
     */
    private String spKey = ""; //SP的key
    private UpLoaderListener mUpLoaderListener; //上传图片监听

    /**
     * onUploaderStart is called once per upLoad call. onUploaderSuccess gets the raw body of the
     * result-submission response, and onUploaderFailure gets a short message or the EDM error
     * text.
     */
    public interface UpLoaderListener {
        void onUploaderStart(); //上传图片开始
        void onUploaderSuccess(String message); //上传图片成功
        void onUploaderFailure(String message); //上传图片失败
    }

    public void setUpLoaderListener(UpLoaderListener mUpLoaderListener) {
        this.mUpLoaderListener = mUpLoaderListener;
    }

    /**
     * A null ParamData, or empty values in it, keep the field defaults. For example, an empty
     * upload type leaves uploadType as "EDM".
     */
    public UpLoaderManager(Context context, ParamData data) {
        this.context = context;
        // Computed once, so a later change of the user id does not change where this instance
        // saves or loads.
        spKey = "Uploader_" + UserInfo.getUserId();
        compressor = new Compressor(context);
        if (data != null) {
            if (!TextUtils.isEmpty(data.getUpLoadUniqueID())) { //获取上传用户标识
                uniqueID =  data.getUpLoadUniqueID();
            }
            if (!TextUtils.isEmpty(data.getUpLoadFileName())) { //获取压缩包名字
                zipFileName =  data.getUpLoadFileName();
            }
            if (!TextUtils.isEmpty(data.getUpLoadType())) { //获取上传文件服务器类型
                uploadType =  data.getUpLoadType();
            }
            // A size of 0 or a negative size leaves picSize at 1.
            if ( data.getUpLoadPicSize() >= 1) { //获取上传，图片大小限制（单位M）
                picSize = data.getUpLoadPicSize();
            }
            LogTools.i(TAG + "--UpLoaderManager入参--ParamData==" + data.toString());
        }
    }

    //上传功能开始(上传图片集合，上传监听)
    public void upLoad(List<LocalMedia> images, UpLoaderListener mUpLoaderListener) {
        // Stores the listener before delegating, so the start callback and every later callback go
        // to this listener.
        setUpLoaderListener(mUpLoaderListener);
        upLoad(images);
    }

    //上传功能开始(上传图片集合)
    public void upLoad(List<LocalMedia> images) {
        // Runs on the caller's thread before the worker is started, so the start notice always
        // comes before any result.
        if (mUpLoaderListener != null) {
            mUpLoaderListener.onUploaderStart();
        }
        // Each call gets its own thread. All of these threads share the zip path and the listener
        // field.
        new UpLoadThread(images).start();
    }

    /**
     * Moves the expiry check, image compression and zip writing off the calling thread.
     */
    class UpLoadThread extends Thread {
        List<LocalMedia> images;

        public UpLoadThread(List<LocalMedia> images) {
            this.images = images;
        }

        @Override
        public void run() {
            super.run();
            // Returns as soon as the expiry request is posted. Zipping and uploading continue only
            // inside its onSuccess callback.
            checkOvertime(images);
        }
    }

    //通过二维码是否超时接口判断是否可以上传文件
    private void checkOvertime(List<LocalMedia> images) {
        // This check runs before any network call, so a missing id never reaches the server.
        if (TextUtils.isEmpty(uniqueID)) {
            if (mUpLoaderListener != null) {
                mUpLoaderListener.onUploaderFailure("uniqueID为空");
            }
            return;
        }

        //开始请求二维码过期接口
        String url = UrlServices.getQueryExpiredStatusUrl();
        JSONObject jo = new JSONObject();
        try {
            jo.put("uniqueID", uniqueID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String uniqueIDJson = jo.toString();
        LogTools.i(TAG + "--二维码是否超时接口入参--uniqueIDJson==" + uniqueIDJson);
        // The whole upload chain hangs off this callback. onFailure ends it with a failure message
        // and no zip is made.
        NetworkTools.post(context, url, uniqueIDJson, new StringCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, String result) {
                LogTools.i(TAG + "--onSuccess--s==" + result + "map==" + headers.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String responseCode = resultJson.optString("responseCode"); //返回码
                        // optString also turns a numeric code into text, so {"responseCode":200}
                        // yields "200" and passes. A missing code yields "" and fails.
                        if (!TextUtils.isEmpty(responseCode) && TextUtils.equals(responseCode, "200")) {
                            JSONObject responseData = resultJson.optJSONObject("responseData");
                            if (responseData != null) {
                                // Only the exact value "N" continues. Any other value, including
                                // "" when the key is missing, is reported as timed out.
                                String expiredFlag = responseData.optString("expiredFlag"); //超时标志(N正常)
                                if (TextUtils.equals(expiredFlag, "N")) {
                                    zipFiles(images);
                                } else {
                                    if (mUpLoaderListener != null) {
                                        mUpLoaderListener.onUploaderFailure("超时了");
                                    }
                                    LogTools.i(TAG + "--二维码是否超时接口--超时了--expiredFlag==" + expiredFlag);
                                }
                            } else {
                                if (mUpLoaderListener != null) {
                                    mUpLoaderListener.onUploaderFailure("二维码是否超时接口--返回数据异常");
                                }
                                LogTools.i(TAG + "--二维码是否超时接口--返回数据异常--responseCode==" + responseCode);
                            }
                        } else {
                            if (mUpLoaderListener != null) {
                                mUpLoaderListener.onUploaderFailure("二维码是否超时接口--返回数据异常");
                            }
                            LogTools.i(TAG + "--二维码是否超时接口--返回数据异常--responseCode==" + responseCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mUpLoaderListener != null) {
                            mUpLoaderListener.onUploaderFailure("二维码是否超时接口--返回数据异常");
                        }
                        LogTools.i(TAG + "--二维码是否超时接口--返回数据异常--s==" + result);
                    }
                } else {
                    if (mUpLoaderListener != null) {
                        mUpLoaderListener.onUploaderFailure("二维码是否超时接口--返回数据异常");
                    }
                    LogTools.i(TAG + "--二维码是否超时接口--返回数据异常--s==" + result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogTools.i(TAG + "--二维码是否超时接口onFailure--s==" + message);
                if (mUpLoaderListener != null) {
                    mUpLoaderListener.onUploaderFailure("二维码是否超时接口--请求失败");
                }
            }
        });
    }

    //压缩文件
    private void zipFiles(List<LocalMedia> images) {
        // Null or empty input fails here, after the server check has already passed.
        if (images == null || images.size() <= 0) {
            LogTools.i(TAG + "--toZip--上传图片为空");
            if (mUpLoaderListener != null) {
                mUpLoaderListener.onUploaderFailure("图片为空");
            }
            return;
        }

        try {
            //获取要压缩的文件地址
            LogTools.i(TAG + "--toZip");
            ArrayList<File> resFiles = new ArrayList<>();
            // A single missing or zero-length file aborts the whole upload before anything is
            // zipped. Files that come before it are checked but never used.
            for (LocalMedia image : images) {
                File iFile = new File(image.getPath());
                if (iFile != null && iFile.exists() && iFile.length() > 0) {
                    // May swap in a compressed copy, so the zip can hold the copy rather than the
                    // original.
                    iFile = checkFileSize(iFile);
                    resFiles.add(iFile);
                } else {
                    if (mUpLoaderListener != null) {
                        mUpLoaderListener.onUploaderFailure("文件损坏--" + image.getPath());
                    }
                    LogTools.i(TAG + "--文件损坏--" + image.getPath());
                    return;
                }
            }

            //压缩文件
            boolean result = RxZipTool.zipFiles(resFiles, getZipFilePath());
            if (result) {
                LogTools.i(TAG + "--toZip--zip打包成功");
                // The comparison is exact. For example, "edm" takes the other branch and ends in
                // onUploaderFailure naming the type.
                if (TextUtils.equals(uploadType, "EDM")) {
                    doEDMUpload();
                } else {
                    doNASUpload();
                    if (mUpLoaderListener != null) {
                        mUpLoaderListener.onUploaderFailure("文件服务器类型错误--uploadType==" + uploadType);
                    }
                }
            } else {
                LogTools.i(TAG + "--toZip--zip打包失败");
                if (mUpLoaderListener != null) {
                    mUpLoaderListener.onUploaderFailure("打包失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mUpLoaderListener != null) {
                mUpLoaderListener.onUploaderFailure("打包异常");
            }
        }
    }

    //文件大小判断与压缩
    private File checkFileSize(File iFile) throws IOException {
        // Example: picSize 1 gives 1 * 1024 * 1024 = 1048576 bytes.
        long picLength = picSize*1024*1024;
        long length = iFile.length(); //判断文件是否超过大小限制
        LogTools.i(TAG + "--文件大小--" + length + "--picSize==" + picLength);
        // Only files strictly larger than the limit are compressed. A file of exactly 1048576
        // bytes with picSize 1 is kept as it is.
        if (length > picLength) {
            // The new name is the current milliseconds plus ".jpg", whatever the original type.
            // Where the file is written is decided by Compressor.
            iFile = compressor.compressToFile(iFile, System.currentTimeMillis() + ".jpg");
            LogTools.i(TAG + "--压缩后的文件--" + iFile.getPath() + "--length==" + iFile.length());
        } else {
            LogTools.i(TAG + "--文件未超不压缩--" + iFile.getPath());
        }
        return iFile;
    }

    //获取压缩后保存完整路径和名称
    private String getZipFilePath() {
        // Uses external storage when it is mounted and the app cache dir otherwise. The state is
        // read on every call, so a change in mount state between calls gives different paths.
        File fileRoot = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory() : context.getCacheDir();
        String picPath = fileRoot.getAbsolutePath() + zipPath;

        // 验证SD卡存储路径是否存在
        File mfile = new File(picPath);
        if (!mfile.exists() && mfile.mkdirs()) {
        }
        // Example with the defaults: <root>/Pictures/CppUploader/ccp_uploader.zip.
        return  mfile + "/" + zipFileName + extName;
    }

    //上传文件到EDM
    private void doEDMUpload() {
        LogTools.i(TAG + "--开始上传zip包到EDM");
        File zFile = new File(getZipFilePath());
        // A missing or empty zip is reported as damaged instead of being sent.
        if (zFile.exists() && zFile.length() > 0) {
            LogTools.i(TAG + "--上传zip包开始");
            EDMUpload.upload(context, getZipFilePath(), new EDMCallback() {
                @Override
                public void onSuccess(EDMResult edmResult) {
                    LogTools.i(TAG + "--上传zip--onSuccess--EDMResult==" + edmResult.toString());
                    //提交上传结果
                    doDataRequest(edmResult);
                    delZipFile(); //删除压缩包
                }

                @Override
                public void onFailure(int code, String message) {
                    // The EDM message is passed through unchanged, and the zip stays on disk until
                    // the next successful upload or folder clear.
                    LogTools.i(TAG + "--上传zip--onFailure--i==" + code + "--s==" + message);
                    if (mUpLoaderListener != null) {
                        mUpLoaderListener.onUploaderFailure(message);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    // Progress is only logged. The listener has no progress callback.
                    LogTools.i(TAG + "--上传zip--onProgress--上传进度 i==" + progress);
                }
            });
        } else {
            if (mUpLoaderListener != null) {
                mUpLoaderListener.onUploaderFailure("zip包损坏");
                LogTools.i(TAG + "--上传的zip包损坏");
            }
        }
    }

    //删除压缩包
    private void delZipFile() {
        // The path is rebuilt from current storage state, and the delete result is not checked.
        File zFile = new File(getZipFilePath());
        if (zFile != null && zFile.exists()) {
            zFile.delete();
            LogTools.i(TAG + "--删除zip包");
        }
    }

    //上传文件到NAS
    private void doNASUpload() {
    }

    //EDM上传完成，提交上传结果
    private void doDataRequest(EDMResult edmResult) {
        // Links the uploaded document to uniqueID on the server. The listener's success depends on
        // this request, not on the EDM upload alone.
        String url = UrlServices.getSaveUploadResultInfoUrl();
        JSONObject jo = new JSONObject();
        try {
            jo.put("uniqueID", uniqueID);
            jo.put("uploadType", uploadType);
            jo.put("fileName", zipFileName);
            // docId and docVersion come straight from the EDM result and identify the stored zip.
            jo.put("edocID", edmResult.docId);
            jo.put("edocVersion", edmResult.docVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataJson = jo.toString();
        LogTools.i(TAG + "--EDM上传完成--开始提交数据--dataJson==" + dataJson);
        NetworkTools.post(context, url, dataJson, new StringCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, String result) {
                LogTools.i(TAG + "--提交数据--onSuccess--s==" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String responseCode = resultJson.optString("responseCode"); //返回码
                        // Only the code "200" counts as success, and then the full response body
                        // is handed to the listener.
                        if (!TextUtils.isEmpty(responseCode) && TextUtils.equals(responseCode, "200")) {
                            if (mUpLoaderListener != null) {
                                mUpLoaderListener.onUploaderSuccess(result);
                            }
                        } else {
                            if (mUpLoaderListener != null) {
                                mUpLoaderListener.onUploaderFailure("提交数据接口--返回数据异常");
                            }
                            LogTools.i(TAG + "--提交数据接口--返回数据异常--responseCode==" + responseCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mUpLoaderListener != null) {
                            mUpLoaderListener.onUploaderFailure("提交数据接口--返回数据异常");
                        }
                        LogTools.i(TAG + "--提交数据接口--返回数据异常--s==" + result);
                    }
                } else {
                    if (mUpLoaderListener != null) {
                        mUpLoaderListener.onUploaderFailure("提交数据接口--返回数据异常");
                    }
                    LogTools.i(TAG + "--提交数据接口--返回数据异常--s==" + result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A transport failure is reported without the code. By this point the zip is
                // already deleted.
                LogTools.i(TAG + "--提交数据--onFailure--i==" + code + "--s==" + message);
                if (mUpLoaderListener != null) {
                    mUpLoaderListener.onUploaderFailure("提交数据失败");
                }
            }
        });
    }

    /**
     * Callbacks for queryUploadCfgAuth. Success receives the raw response body.
     */
    public interface UploadCfgAuthListener {
        void onUploadCfgAuthStart(); //获取上传配置及授权信息开始
        void onUploadCfgAuthSuccess(String message); //获取上传配置及授权信息成功
        void onUploadCfgAuthFailure(String message); //获取上传配置及授权信息失败
    }

    //获取上传配置及授权信息
    public void queryUploadCfgAuth(UploadCfgAuthListener mUploadCfgAuthListener) {
        // The start callback and the empty-field check run only when a listener is given. With
        // null, the request is sent anyway.
        if ( mUploadCfgAuthListener != null) {
            //执行开始监听
            mUploadCfgAuthListener.onUploadCfgAuthStart();

            // The constructor only ever replaces uploadType with a non-empty value, so in practice
            // only an empty uniqueID stops here.
            if (TextUtils.isEmpty(uniqueID) || TextUtils.isEmpty(uploadType)) {
                mUploadCfgAuthListener.onUploadCfgAuthFailure("uniqueID或uploadType为空");
                LogTools.i(TAG + "--获取上传配置及授权信息--参数为空--uniqueID==" + uniqueID + "--uploadType==" + uploadType);
                return;
            }
        }

        String url = UrlServices.getQueryUploadCfgAuthUrl();
        JSONObject jo = new JSONObject();
        try {
            jo.put("uniqueID", uniqueID);
            jo.put("uploadType", uploadType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataJson = jo.toString();
        LogTools.i(TAG + "--获取上传配置及授权信息--开始--dataJson==" + dataJson);
        // The configuration is applied only inside this callback. Nothing is stored on this
        // instance.
        NetworkTools.post(context, url, dataJson, new StringCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, String result) {
                LogTools.i(TAG + "--获取上传配置及授权信息--onSuccess--s==" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String responseCode = resultJson.optString("responseCode"); //返回码
                        if (!TextUtils.isEmpty(responseCode) && TextUtils.equals(responseCode, "200")) {
                            JSONObject responseData = resultJson.optJSONObject("responseData");
                            if (responseData != null) {
                                String appTokenURL = responseData.optString("appTokenURL");
                                String docType = responseData.optString("docType");
                                // Both values must be present. If either is missing, EDMUpload is
                                // left as it was and the call fails.
                                if (!TextUtils.isEmpty(appTokenURL) && !TextUtils.isEmpty(docType)) {
                                    //设置eDME-Token申请地址和服务器类型
                                    EDMUpload.setTokenUrlAndType(appTokenURL, docType);
                                    LogTools.i(TAG + "--获取上传配置及授权信息--onSuccess--appTokenURL==" + appTokenURL);
                                    if (mUploadCfgAuthListener != null) {
                                        mUploadCfgAuthListener.onUploadCfgAuthSuccess(result);
                                    }
                                } else {
                                    if (mUploadCfgAuthListener != null) {
                                        mUploadCfgAuthListener.onUploadCfgAuthFailure("获取上传配置及授权信息接口--返回数据异常");
                                    }
                                    LogTools.i(TAG + "--获取上传配置及授权信息接口--返回数据异常--responseCode==" + responseCode);
                                }
                            } else {
                                if (mUploadCfgAuthListener != null) {
                                    mUploadCfgAuthListener.onUploadCfgAuthFailure("获取上传配置及授权信息接口--返回数据异常");
                                }
                                LogTools.i(TAG + "--获取上传配置及授权信息接口--返回数据异常--responseCode==" + responseCode);
                            }
                        } else {
                            if (mUploadCfgAuthListener != null) {
                                mUploadCfgAuthListener.onUploadCfgAuthFailure("获取上传配置及授权信息接口--返回数据异常");
                            }
                            LogTools.i(TAG + "--获取上传配置及授权信息接口--返回数据异常--responseCode==" + responseCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mUploadCfgAuthListener != null) {
                            mUploadCfgAuthListener.onUploadCfgAuthFailure("获取上传配置及授权信息接口--返回数据异常");
                        }
                        LogTools.i(TAG + "--获取上传配置及授权信息接口--返回数据异常--s==" + result);
                    }
                } else {
                    if (mUploadCfgAuthListener != null) {
                        mUploadCfgAuthListener.onUploadCfgAuthFailure("获取上传配置及授权信息接口--返回数据异常");
                    }
                    LogTools.i(TAG + "--获取上传配置及授权信息接口--返回数据异常--s==" + result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogTools.i(TAG + "--获取上传配置及授权信息--onFailure--i==" + code + "--s==" + message);
                if (mUploadCfgAuthListener != null) {
                    mUploadCfgAuthListener.onUploadCfgAuthFailure("获取上传配置及授权信息失败");
                }
            }
        });
    }

    //保存选择图片到本地
    public boolean saveDataToSp(List<LocalMedia> images) {
        // Returns false for a null list or any exception. An empty list still saves "[]" and
        // returns true.
        boolean result = false;
        if (images != null) {
            try {
                // The keys written here must match the ones loadDataFromSp reads, or restored
                // items lose those fields.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < images.size() ; i++) {
                    LocalMedia image = images.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("path", image.getPath());
                    jsonObject.put("compressPath", image.getCompressPath());
                    jsonObject.put("cutPath", image.getCutPath());
                    jsonObject.put("duration", image.getDuration());
                    jsonObject.put("isChecked", image.isChecked());
                    jsonObject.put("isCut", image.isCut());
                    jsonObject.put("position", image.getPosition());
                    jsonObject.put("num", image.getNum());
                    jsonObject.put("mimeType", image.getMimeType());
                    jsonObject.put("pictureType", image.getPictureType());
                    jsonObject.put("compressed", image.isCompressed());
                    jsonObject.put("width", image.getWidth());
                    jsonObject.put("height", image.getHeight());

                    // Puts at index i, so the saved order matches the list order.
                    jsonArray.put(i, jsonObject);
                }
                String spJson = jsonArray.toString();
                // Overwrites any earlier selection under the same per-user key.
                SPUtils.put(spKey, spJson);
                LogTools.i(TAG + "--saveDataToSp--spKey==" + spKey + "--spJson==" + spJson);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //从本地加载上一次选择图片
    public List<LocalMedia> loadDataFromSp() {
        // Never returns null. No saved data, a cleared value or a malformed string all give an
        // empty list.
        List<LocalMedia> spList = new ArrayList<>();
        String spJson = (String) SPUtils.get(spKey, "");
        if (!TextUtils.isEmpty(spJson)) {
            try {
                JSONArray jsonArray = new JSONArray(spJson);
                for (int i = 0; i < jsonArray.length() ; i++) {
                    LocalMedia lm = new LocalMedia();
                    // Entries that are not JSON objects are skipped, so the result can be shorter
                    // than the stored array.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        // Missing keys fall back to "", 0 or false, which is what the opt getters
                        // return.
                        lm.setPath(jsonObject.optString("path"));
                        lm.setCompressPath(jsonObject.optString("compressPath"));
                        lm.setCutPath(jsonObject.optString("cutPath"));
                        lm.setDuration(jsonObject.optLong("duration"));
                        lm.setChecked(jsonObject.optBoolean("isChecked"));
                        lm.setCut(jsonObject.optBoolean("isCut"));
                        lm.setPosition(jsonObject.optInt("position"));
                        lm.setNum(jsonObject.optInt("num"));
                        // Read back as an int, so the saved mimeType must be numeric to
                        // round-trip.
                        lm.setMimeType(jsonObject.optInt("mimeType"));
                        lm.setPictureType(jsonObject.optString("pictureType"));
                        lm.setCompressed(jsonObject.optBoolean("compressed"));
                        lm.setWidth(jsonObject.optInt("width"));
                        lm.setHeight(jsonObject.optInt("height"));

                        spList.add(lm);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogTools.i(TAG + "--loadDataFromSp--spKey==" + spKey + "--spList==" + spList.toString());
        return spList;
    }

    //清空本地选择图片列表
    public void clearUserSaveData() {
        // Writes "" rather than removing the key, and loadDataFromSp treats "" as nothing saved.
        SPUtils.put(spKey, ""); //清空sp数据
        LogTools.i(TAG + "--clearUserSaveData--spKey==" + spKey);
        // Runs even when nothing was saved. Whether files are deleted is decided by the image
        // count.
        clearFile(); //清空保存文件
    }

    //图片数量超过100时清空缓存文件夹
    public void clearFile() {
        // Uses the same root rule as getZipFilePath, so it scans the folder that holds the zip.
        File fileRoot = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory() : context.getCacheDir();
        String picPath = fileRoot.getAbsolutePath() + zipPath;
        // 验证SD卡存储路径是否存在
        File file = new File(picPath);
        if (file != null && file.exists()) {
            // The scan and any deletion happen off the caller's thread, and this method returns at
            // once.
            new ClearThread(file).start();
        }
    }

    /**
     * imageCount belongs to one thread instance, so concurrent clears do not share a count.
     */
    class ClearThread extends Thread {
        private File cFile;
        private int imageCount = 0;

        public ClearThread(File cFile) {
            this.cFile = cFile;
        }

        @Override
        public void run() {
            super.run();
            try {
                //递归检查当前文件夹下面文件
                checkFiles(cFile.getAbsolutePath());
            } catch (Exception e) {
                LogTools.i(TAG + "--clearUserSaveData--ClearThread--Exception==" + e.getStackTrace());
            }
        }

        //递归检查当前文件夹下面的所有文件
        private void checkFiles(String path) {
            File file = new File(path);
            File [] files = file.listFiles();
            // Each subfolder is counted fully before the root's remaining entries, so the total
            // covers the whole tree.
            for (int j = 0; j < files.length; j++) {
                String name = files[j].getName();
                if (files[j].isDirectory()) { //如果是一个子文件夹，那么递归检查这个子文件夹里的文件
                    String dirPath = files[j].toString();
                    //循环查询此文件夹
                    checkFiles(dirPath + "/");
                } else if ((files[j].isFile() & name.endsWith(".jpg")) || name.endsWith(".png")
                        || name.endsWith(".bmp") || name.endsWith(".jpeg") || name.endsWith(".JPEG")
                        || name.endsWith(".JPG") || name.endsWith(".PNG") || name.endsWith(".BMP")) {
                    imageCount++;
                }
            }
            // Subfolders only add to the count: the root alone decides and resets it.
            if (!path.equals(cFile.getAbsolutePath())) {
                return;
            }
            // Example: 60 images in the root and 41 in a subfolder make 101, and the whole folder
            // is deleted, including the root itself and any zip in it. Exactly 100 keeps
            // everything.
            if (imageCount > 100) {
                delDir(cFile);
            }

            //恢复初始值
            imageCount = 0;
        }

        //循环删除文件夹下面的所有文件
        private void delDir(File mFile) {
            // Deletes depth-first, because File.delete removes a directory only when it is empty.
            // Children go first, then the directory.
            if (mFile.isFile()) { //判断是否是文件，删除文件
                mFile.delete();
            } else if (mFile.isDirectory()) { //判断是否是文件夹，删除文件夹
                File[] childFile = mFile.listFiles();
                if (childFile == null || childFile.length == 0) {
                    // An empty directory is deleted at once, and a null listing is handled the
                    // same way.
                    mFile.delete();
                } else {
                    for (File f : childFile) {
                        delDir(f);
                    }
                    mFile.delete();
                }
            }
        }
    }
}
