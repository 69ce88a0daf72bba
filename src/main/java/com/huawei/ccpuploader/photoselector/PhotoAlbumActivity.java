/*
 * Shows device images in a three-column grid, one folder at a time picked from a spinner, and
 * keeps the picked images in the shared ImagesObservable rather than in this activity. onCreate
 * registers the activity as an observer and shows the current selection. It then queries
 * MediaStore, first asking for storage permission on Android M and later. saveLocalFolders calls
 * back observerUpFoldersData, which fills the spinner and grid. A tap flows through the adapter to
 * toggle and saveSelectLocalMedia, then back to observerUpSelectsData, which refreshes the check
 * marks and the done label. onDestroy unregisters the activity.
 */
package com.huawei.ccpuploader.photoselector;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.activity.BaseActivity;
import com.huawei.ccpuploader.photoselector.observable.ImagesObservable;
import com.huawei.ccpuploader.photoselector.observable.ObserverListener;
import com.huawei.ccpuploader.uploader.decoration.GridSpacingItemDecoration;
import com.huawei.ccpuploader.uploader.entity.LocalMedia;
import com.huawei.ccpuploader.uploader.entity.LocalMediaFolder;
import com.huawei.ccpuploader.utils.LogTools;
import com.huawei.ccpuploader.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：按文件夹列出设备上的图片，最多选picCount张（含上传界面已有的）。
 * 每次勾选都存入ImagesObservable，界面随它的通知刷新；返回或完成都直接结束，
 * 上传界面从ImagesObservable读回选择。
 */
public class PhotoAlbumActivity extends BaseActivity implements ObserverListener, View.OnClickListener {
    private static final String TAG = "PhotoAlbumActivity";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    private static final int REQ_READ_STORAGE = 0x112;
    /**
     * Column order matters: loadFolders reads index 0 as the path, 1 as the MIME type, 2 as the
     * width and 3 as the height.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    /**
     * Read from the "picCount" extra with default 0; at 0, toggle refuses every new pick.
     */
    private int picCount;
    /**
     * The last list pushed by ImagesObservable; toggle copies it rather than editing it.
     */
    private List<LocalMedia> selectImages = new ArrayList<>();
    private List<LocalMediaFolder> folders = new ArrayList<>();
    private Spinner spFolder;
    private TextView tvDone;
    private PhotoAlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        picCount = getIntent().getIntExtra("picCount", 0);

        findViewById(R.id.tv_album_back).setOnClickListener(this);
        tvDone = (TextView) findViewById(R.id.tv_album_done);
        tvDone.setOnClickListener(this);
        spFolder = (Spinner) findViewById(R.id.sp_album_folder);
        spFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match folders indexes, because observerUpFoldersData builds
                // the names in the same order.
                adapter.bindImages(folders.get(position).getImages());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RecyclerView rvAlbum = (RecyclerView) findViewById(R.id.rv_album);
        rvAlbum.setLayoutManager(new GridLayoutManager(this, 3));
        // 2 dp gaps between cells and none at the outer edges.
        rvAlbum.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 2.0F), false));
        adapter = new PhotoAlbumAdapter(this, new PhotoAlbumAdapter.OnPhotoCheckListener() {
            @Override
            public void onPhotoCheck(LocalMedia media) {
                toggle(media);
            }
        });
        rvAlbum.setAdapter(adapter);

        // Registering first lets later saves reach this activity; the direct call then shows the
        // selection that already exists.
        ImagesObservable.getInstance().add(this);
        observerUpSelectsData(ImagesObservable.getInstance().readSelectLocalMedias());

        // On M and later, the query waits for the grant if the permission is missing; below M it
        // runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_READ_STORAGE);
        } else {
            ImagesObservable.getInstance().saveLocalFolders(loadFolders());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is denied, no folders are loaded and the grid stays empty.
        if (requestCode == REQ_READ_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagesObservable.getInstance().saveLocalFolders(loadFolders());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the singleton would keep calling a destroyed activity.
        ImagesObservable.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        // 选择已随勾选存好，返回和完成都只是结束
        finish();
    }

    /**
     * 勾选或取消一张图片（按路径比较）；已选满picCount张时提示，不再增加
     */
    private void toggle(LocalMedia media) {
        // Editing a copy leaves the observable's list untouched until saveSelectLocalMedia stores
        // the new one. The removal inside the loop is followed at once by return, so iteration
        // never continues after it.
        List<LocalMedia> selected = new ArrayList<>(selectImages);
        for (LocalMedia item : selected) {
            if (item.getPath().equals(media.getPath())) {
                selected.remove(item);
                ImagesObservable.getInstance().saveSelectLocalMedia(selected);
                return;
            }
        }
        // Removal is checked first, so a full selection can still shrink. For example, with
        // picCount 3 and 3 selected, tapping a new image shows the tip and adds nothing.
        if (selected.size() >= picCount) {
            Toast.makeText(this, getString(R.string.album_max_tip, picCount), Toast.LENGTH_SHORT).show();
            return;
        }
        selected.add(media);
        ImagesObservable.getInstance().saveSelectLocalMedia(selected);
    }

    @Override
    public void observerUpSelectsData(List<LocalMedia> data) {
        selectImages = data;
        adapter.bindSelectImages(data);
        // The label shows the selected count against picCount.
        tvDone.setText(getString(R.string.album_done, data.size(), picCount));
    }

    @Override
    public void observerUpFoldersData(List<LocalMediaFolder> folders) {
        this.folders = folders;
        List<String> names = new ArrayList<>();
        for (LocalMediaFolder folder : folders) {
            names.add(folder.getName() + " (" + folder.getImages().size() + ")");
        }
        ArrayAdapter<String> folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFolder.setAdapter(folderAdapter);
        // loadFolders always puts the all-images folder at index 0, which matches the spinner's
        // starting position, so get(0) exists.
        adapter.bindImages(folders.get(0).getImages());
    }

    /**
     * 第一个是全部图片，其后每个目录一个文件夹；新的在前，文件已不在的略过
     */
    private List<LocalMediaFolder> loadFolders() {
        // Receives every listed image; it stays first even when empty.
        LocalMediaFolder all = new LocalMediaFolder(getString(R.string.album_all));
        // The query is newest-first, so each directory is inserted when its newest image is seen;
        // the spinner then lists folders by their most recent image.
        Map<String, LocalMediaFolder> dirs = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    File file = path == null ? null : new File(path);
                    // Rows with a null path, or whose file no longer exists, are skipped.
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    LocalMedia media = new LocalMedia();
                    media.setPath(file.getPath());
                    media.setPictureType(cursor.getString(1));
                    media.setWidth(cursor.getInt(2));
                    media.setHeight(cursor.getInt(3));
                    // The same LocalMedia object goes into both the all-images folder and its
                    // directory's folder.
                    all.getImages().add(media);
                    File dir = file.getParentFile();
                    // Folders are keyed by full directory path, so two directories with the same
                    // name stay separate even though both show that name.
                    LocalMediaFolder folder = dirs.get(dir.getPath());
                    if (folder == null) {
                        folder = new LocalMediaFolder(dir.getName());
                        dirs.put(dir.getPath(), folder);
                    }
                    folder.getImages().add(media);
                }
            } finally {
                cursor.close();
            }
        }
        LogTools.i(TAG + "--loadFolders--images==" + all.getImages().size());
        List<LocalMediaFolder> result = new ArrayList<>();
        result.add(all);
        result.addAll(dirs.values());
        return result;
    }
}
