/*
 * Mutable value object for one image in the upload flow, with plain getters and setters and no
 * checks, so unset strings are null and unset numbers and flags are 0 or false. The album fills
 * path, pictureType, width and height from MediaStore.
 */
package com.huawei.ccpuploader.uploader.entity;

/**
 * 一张待上传的图片：拍照、相册选择或裁剪得到。isCut为true表示文件由本应用生成（拍照、裁剪），
 * 再次裁剪时可以删除旧文件。
 */
public class LocalMedia {
    private String path;//图片路径
    private String compressPath;//压缩后路径
    private String cutPath;//裁剪后路径
    private long duration;//时长（视频）
    private boolean isChecked;//是否选中
    private boolean isCut;//是否本应用生成
    private int position;//在列表中的位置
    private int num;//选中序号
    private int mimeType;//媒体类型
    private String pictureType;//图片格式，如image/jpeg
    private boolean compressed;//是否已压缩
    /**
     * Pixel sizes as reported by MediaStore when an image comes from the album; 0 when never set.
     */
    private int width;
    private int height;

    /**
     * The album and its adapter identify an image only by this path, never by object identity.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
