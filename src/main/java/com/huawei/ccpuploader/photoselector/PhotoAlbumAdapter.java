/*
 * Binds a list of images to grid cells, each with a decoded thumbnail and a check box. bindImages
 * and bindSelectImages each replace their list whole and refresh every cell. A cell is checked
 * when its path equals the path of any selected image. A tap only reports the image to the
 * listener; the check mark changes once the owner calls bindSelectImages.
 */
package com.huawei.ccpuploader.photoselector;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.uploader.entity.LocalMedia;
import com.huawei.ccpuploader.utils.PictureFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格：一个文件夹的图片，已选的打勾；点图片交给OnPhotoCheckListener切换选择
 */
class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumAdapter.ViewHolder> {
    /**
     * A 4000x3000 photo, for example, decodes at sample size 8 to 500x375, since halving again
     * would bring the height below 240.
     */
    private static final int THUMB_SIZE = 240;

    private final LayoutInflater inflater;
    private final OnPhotoCheckListener listener;
    private List<LocalMedia> images = new ArrayList<>();
    private List<LocalMedia> selectImages = new ArrayList<>();

    /**
     * The owner implements this to flip the image's selection.
     */
    interface OnPhotoCheckListener {
        void onPhotoCheck(LocalMedia media);
    }

    PhotoAlbumAdapter(Context context, OnPhotoCheckListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    void bindImages(List<LocalMedia> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    void bindSelectImages(List<LocalMedia> selectImages) {
        this.selectImages = selectImages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_photo_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = images.get(position).getPath();
        // The thumbnail is decoded on every bind; a file that is not an image yields null and the
        // cell shows no picture.
        holder.ivPhoto.setImageBitmap(PictureFileUtils.decodeSampledBitmap(path, THUMB_SIZE, THUMB_SIZE));
        boolean checked = false;
        // Matching is by path, so separate LocalMedia objects for the same file count as the same
        // image.
        for (LocalMedia media : selectImages) {
            if (path.equals(media.getPath())) {
                checked = true;
                break;
            }
        }
        holder.cbCheck.setChecked(checked);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivPhoto;
        private final CheckBox cbCheck;

        ViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.iv_album_photo);
            cbCheck = (CheckBox) view.findViewById(R.id.cb_album_check);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Taps on a holder with no current adapter position are ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onPhotoCheck(images.get(position));
                    }
                }
            });
        }
    }
}
