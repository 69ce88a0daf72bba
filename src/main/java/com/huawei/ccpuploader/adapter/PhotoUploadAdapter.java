/*
 * Shows a grid of local images, appending an add cell while the count is below picCount. Clicks
 * are forwarded through one listener: the add cell, the photo, and the photo's delete button. The
 * adapter keeps the caller's list by reference, so positions reported back index straight into
 * that list.
 */
package com.huawei.ccpuploader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.uploader.entity.LocalMedia;
import com.huawei.ccpuploader.utils.PictureFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传界面的图片网格：每张图片带删除按钮，图片少于picCount时最后一格是添加按钮。
 * 使用bindImagesData传入的列表本身，调用方改了列表后只需notify。
 */
public class PhotoUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: picture cells, and the single trailing add cell.
     */
    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_ADD = 1;
    /**
     * 缩略图读取的最小宽高（像素）
     */
    private static final int THUMB_SIZE = 240;

    private final LayoutInflater inflater;
    /**
     * Maximum number of images; the add cell disappears once the list reaches it.
     */
    private final int picCount;
    /**
     * Starts empty so that item counts work before bindImagesData is called.
     */
    private List<LocalMedia> images = new ArrayList<>();
    private PhotoUploadAdapterOnItemListener listener;

    public interface PhotoUploadAdapterOnItemListener {
        /**
         * 点击添加按钮
         */
        void onAddItemListener(View v);

        /**
         * 点击图片（裁剪）
         */
        void onPictureItemListener(int position);

        /**
         * 点击图片的删除按钮
         */
        void onDelPictureListener(int position);
    }

    public PhotoUploadAdapter(Context context, int picCount) {
        this.inflater = LayoutInflater.from(context);
        this.picCount = picCount;
    }

    public void setOnAddItemListener(PhotoUploadAdapterOnItemListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void bindImagesData(List<LocalMedia> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With picCount 9, three images give 4 items and the add cell at index 3; nine images give
        // 9 items and no add cell.
        return images.size() < picCount ? images.size() + 1 : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the trailing add cell has position equal to the list size; when the list is full,
        // no position reaches it.
        return position == images.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View view = inflater.inflate(R.layout.item_photo_add, parent, false);
            // The listener is read when the click happens, so setting it after creation still
            // works.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddItemListener(v);
                    }
                }
            });
            // The add cell carries no data, so an anonymous holder is enough.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new PictureHolder(inflater.inflate(R.layout.item_photo_upload, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Add cells have nothing to bind. Each picture is decoded on the calling thread at bind
        // time, downsampled toward 240x240.
        if (holder instanceof PictureHolder) {
            ((PictureHolder) holder).ivPhoto.setImageBitmap(
                    PictureFileUtils.decodeSampledBitmap(images.get(position).getPath(), THUMB_SIZE, THUMB_SIZE));
        }
    }

    private class PictureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView ivPhoto;

        /**
         * Both the photo and its delete button route to the single onClick below.
         */
        PictureHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            ivPhoto.setOnClickListener(this);
            view.findViewById(R.id.tv_photo_del).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects pending list changes. NO_POSITION means the holder is
            // being removed, so the click is ignored.
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            // The delete button is told apart by id; any other view in the holder is treated as
            // the photo.
            if (v.getId() == R.id.tv_photo_del) {
                listener.onDelPictureListener(position);
            } else {
                listener.onPictureItemListener(position);
            }
        }
    }
}
