/*
 * Drives the photo-upload screen end to end on Robolectric. A signed-in user scans a code, fills
 * the upload list from a camera app and an album, deletes, crops and uploads, and the test then
 * reads the saved result and the zipped document back from the store directory. setUp makes the
 * capture intent resolvable, grants storage reading and installs MediaImages under the media
 * authority, so the app's capture and album queries land in code the test controls. takePhoto, tap
 * and child pace the interactions: tap waits past the screen's 600 ms tap throttle and then runs
 * pending work, and child idles before looking up a grid cell. Further tests cover network loss,
 * an expired code, upload and config calls with no listener, and the timer threads of alert
 * toasts.
 */
package com.huawei.ccpuploader;

import static com.huawei.ccpuploader.ScanTesting.code;
import static com.huawei.ccpuploader.ScanTesting.content;
import static com.huawei.ccpuploader.ScanTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ccpuploader.common.SPUtils;
import com.huawei.ccpuploader.fragment.BarcodeFragment;
import com.huawei.ccpuploader.fragment.UploadFragment;
import com.huawei.ccpuploader.photoselector.PhotoAlbumActivity;
import com.huawei.ccpuploader.uploader.entity.ParamData;
import com.huawei.ccpuploader.uploader.nas.UpLoaderManager;
import com.huawei.ccpuploader.utils.ToastUtils;
import com.huawei.ccpuploader.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * Issue 10 through MainActivity, signed in as z00100001. The system camera app and the media store
 * are other apps: the test answers the camera's intent by writing a JPEG to its output and serves
 * the album's images from a media provider of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotosTest {
    /**
     * Started by ScanTesting and signed in before each test; every helper below drives this one
     * activity.
     */
    private MainActivity activity;
    /**
     * A real JPEG in the app's files directory; MediaImages lists its path first, so it is the
     * album's one readable image, and its name must appear in the uploaded zip.
     */
    private File albumPhoto;

    @Before
    public void setUp() throws Exception {
        activity = ScanTesting.start().get();
        ScanTesting.login(activity, "z00100001");
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // Makes ACTION_IMAGE_CAPTURE resolve to an activity, so the app can start a capture intent
        // and the shadow records it; the package and class only have to exist for the resolver.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // Granted up front so the album can read the listed images.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        albumPhoto = new File(activity.getFilesDir(), "DCIM/Camera/IMG_album.jpg");
        albumPhoto.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(albumPhoto)) {
            jpeg(out, 0x2E7D32);
        }
        // The second path has no file behind it; the album still shows a single image (asserted
        // below), so rows whose file is missing are dropped.
        MediaImages.paths = Arrays.asList(albumPhoto.getPath(), "/gone/IMG_missing.jpg");
        // Registered under the authority "media", the one the platform's MediaStore URIs use, so
        // the app's image queries are answered by MediaImages.
        Robolectric.buildContentProvider(MediaImages.class).create("media");
    }

    @Test
    public void photosFromCameraAndAlbumGoAsOneZipToTheDocumentStoreAndTheResultIsSaved() throws Exception {
        ScanTesting.openCamera(activity);
        ScanTesting.show(code("QR2001", "z00100001"));
        waitUntil(() -> content(activity) instanceof UploadFragment);
        View upload = content(activity).getView();
        // layout_empty shows while the list holds no photos.
        waitUntil(() -> upload.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        RecyclerView grid = (RecyclerView) upload.findViewById(R.id.rv_upload);

        takePhoto(upload.findViewById(R.id.iv_camera), 0x1F6FD0);
        // One photo plus the add cell, which sits at position 1 and is tapped next.
        assertEquals(2, grid.getAdapter().getItemCount());

        // the add cell's popup, then the album: check its one image (2 of 3), then done
        tap(child(grid, 1));
        View popup = popup().getContentView();
        tap(popup.findViewById(R.id.tv_popup_album));
        Intent albumIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The album is built by hand from the recorded intent, because Robolectric only records a
        // started activity and does not launch it.
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
        RecyclerView albumGrid = (RecyclerView) album.findViewById(R.id.rv_album);
        assertEquals(1, albumGrid.getAdapter().getItemCount());
        child(albumGrid, 0).performClick();
        TextView done = (TextView) album.findViewById(R.id.tv_album_done);
        // album_done formats the selected count against the limit: the photo already in the list
        // plus the one checked gives 2 of 3.
        assertEquals(album.getString(R.string.album_done, 2, 3), done.getText().toString());
        done.performClick();
        assertTrue(album.isFinishing());
        shadowOf(activity).receiveResult(albumIntent, Activity.RESULT_CANCELED, null);
        // The list grows to 3 even though the album's result is delivered as cancelled with no
        // data.
        assertEquals(3, grid.getAdapter().getItemCount());

        // delete the camera photo, take another
        ScanTesting.sleep(610);
        child(grid, 0).findViewById(R.id.tv_photo_del).performClick();
        // Confirming removes the camera photo, leaving the album photo and the add cell.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        ScanTesting.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 is the add cell again, so the photo goes through its popup; its content URI
        // is kept to check after cropping.
        Uri second = takePhoto(child(grid, 1), 0xE8590C);

        // crop that photo: the crop app's output replaces it, and the photo taken is deleted
        tap(child(grid, 1).findViewById(R.id.iv_photo));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop output is a file path taken from the intent; the test writes the cropped JPEG
        // there as the crop app would.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(cropped)) {
            jpeg(out, 0x6A1B9A);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Gives the main looper time to handle the result and any work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Zero rows deleted: the captured photo's entry is already gone, so only the cropped file
        // stands for it in the upload.
        assertEquals(0, activity.getContentResolver().delete(second, null, null));

        tap(upload.findViewById(R.id.tv_upload));
        // layout_complete shows once the upload has finished.
        waitUntil(() -> upload.findViewById(R.id.layout_complete).getVisibility() == View.VISIBLE);

        // The store directory comes from a system property; results are kept per code, documents
        // per id and version.
        File store = new File(System.getProperty("standin.store"));
        JsonObject result = new JsonParser().parse(new String(Files.readAllBytes(
                new File(store, "upload-results/QR2001.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("delivery_QR2001", result.get("fileName").getAsString());
        File[] docs = new File(store, "edm/" + result.get("edocID").getAsString() + "/"
                + result.get("edocVersion").getAsString()).listFiles();
        // Every photo goes into a single document file.
        assertEquals(1, docs.length);
        try (ZipFile zip = new ZipFile(docs[0])) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
            // Compared as sets, so entry order does not matter: the album photo and the cropped
            // file under their own names, and not the deleted camera photo.
            assertEquals(new HashSet<>(Arrays.asList(albumPhoto.getName(), cropped.getName())),
                    new HashSet<>(names));
        }
        // After a successful upload only the add cell is left.
        assertEquals(1, grid.getAdapter().getItemCount());

        tap(upload.findViewById(R.id.tv_continue));
        waitUntil(() -> ScanTesting.barcodeFragment(activity) != null);
    }

    @Test
    public void configFailureReloadsNoNetworkKeepsTheListAndExpiredCodeOffersScanning() throws Exception {
        // no network when the screen opens: the reload view; tapping it with the network back loads
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after each stretch without one.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.toUpload(paramData("QR1003"));
        ScanTesting.idle();
        View upload = content(activity).getView();
        waitUntil(() -> upload.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        // Without a network the config and authorization query fails and the reload view shows
        // this message.
        assertEquals("获取上传配置及授权信息失败",
                ((TextView) upload.findViewById(R.id.tv_reload_msg)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Tapping the reload view queries again, now with the network back.
        tap(upload.findViewById(R.id.layout_reload));
        waitUntil(() -> upload.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);

        // an empty list is not uploaded
        tap(upload.findViewById(R.id.tv_upload));
        // With no photos the upload stops at this toast.
        assertEquals("无图片", ShadowToast.getTextOfLatestToast());

        // an expired code: the dialog offers to go back to scanning, keeping the list for this user
        Uri first = takePhoto(upload.findViewById(R.id.iv_camera), 0x1F6FD0);
        // After the first photo the add cell is at position 1, so the second photo goes through
        // its popup.
        Uri second = takePhoto(child((RecyclerView) upload.findViewById(R.id.rv_upload), 1), 0xE8590C);

        // no network on upload: the network toast, the loading dialog closes, the list stays, nothing is stored
        Path store = new File(System.getProperty("standin.store")).toPath();
        // Counts every path under the store, so any file written by the failed upload would change
        // the count.
        long stored = Files.walk(store).count();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With the shared field null, the network toast below has to be created rather than
        // reused.
        Field shared = ToastUtils.class.getDeclaredField("toast"); // as in a process that showed no toast yet
        shared.setAccessible(true);
        shared.set(null, null);
        tap(upload.findViewById(R.id.tv_upload));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The upload first shows a LoadingDialog, which has to close again when the network check
        // fails.
        assertTrue(loading instanceof LoadingDialog);
        waitUntil(() -> !loading.isShowing());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.network_no_network)));
        assertTrue(content(activity) instanceof UploadFragment);
        // Two photos and the add cell are still listed.
        assertEquals(3, ((RecyclerView) upload.findViewById(R.id.rv_upload)).getAdapter().getItemCount());
        assertEquals(stored, Files.walk(store).count());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        tap(upload.findViewById(R.id.tv_upload));
        // The second attempt ends in a dialog whose text is upload_overtime.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.upload_overtime),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> ScanTesting.barcodeFragment(activity) != null);
        // SPUtils keeps the list under "Uploader_" plus the user id, and the second photo's URI
        // segment is in it.
        assertTrue(((String) SPUtils.get("Uploader_z00100001", "")).contains(second.getLastPathSegment()));

        // coming back brings the list again, without a photo whose file is gone
        assertEquals(1, activity.getContentResolver().delete(first, null, null));
        activity.toUpload(paramData("QR1003"));
        ScanTesting.idle();
        RecyclerView grid = (RecyclerView) content(activity).getView().findViewById(R.id.rv_upload);
        // Waits for layout to show the second photo and the add cell.
        waitUntil(() -> grid.getChildCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void uploadWithoutListenerFailsWithoutCrashingItsThread() throws Exception {
        // Thread-safe, because the handler runs on whichever thread dies.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception escaping any thread reaches this handler instead of the usual one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            new UpLoaderManager(activity, null).upLoad(new ArrayList<>()); // no code: no uniqueID
            // Waits up to 5 s for each thread whose class is named UpLoadThread, so its outcome is
            // in before the check.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getSimpleName().equals("UpLoadThread")) {
                    thread.join(5000);
                }
            }
        } finally {
            // Restored in finally so later tests get the usual handler back.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Empty: the upload failed inside its thread without throwing out of it.
        assertEquals(Collections.emptyList(), thrown);
    }

    @Test
    public void configQueryWithoutListenerTakesAnUnknownCode() {
        new UpLoaderManager(activity, (ParamData) paramData("QR9999")
                .getSerializable(BarcodeFragment.BUNDLE_DATA_DELIVERY_KEY)).queryUploadCfgAuth(null);
        // Several idle passes let the posted callbacks of the query run; the test passes as long
        // as none of them throws.
        for (int i = 0; i < 20; i++) {
            ScanTesting.idle(); // the stand-in answers 4000
        }
    }

    @Test
    public void alertToastsEndTheirTimerThreads() throws Exception {
        // Threads alive before the toasts; only new ones are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ToastUtils.showAlertSuccess(activity);
        ToastUtils.makeAlertWarning(activity, "warning", 1.5).show();
        // Waits past the 1.5 given to the warning alert, then runs what the toasts posted.
        ScanTesting.sleep(1600);
        ScanTesting.idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" by default; each new one must have ended
            // within a further second.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(1000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    private static Bundle paramData(String uniqueID) {
        // Wrapped in a Bundle under BarcodeFragment's delivery key, the form toUpload takes and
        // from which the config test unwraps it again.
        ParamData data = new ParamData();
        data.setUpLoadUniqueID(uniqueID);
        data.setUpLoadFileName("delivery_" + uniqueID);
        data.setUpLoadType("EDM");
        data.setUpLoadPicCount(3);
        data.setUpLoadPicSize(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BarcodeFragment.BUNDLE_DATA_DELIVERY_KEY, data);
        return bundle;
    }

    /** Taps the control that opens the camera (directly or through the popup); the camera app writes a photo. */
    private Uri takePhoto(View control, int rgb) throws Exception {
        tap(control);
        // The latest popup may be an old, dismissed one, so it counts only while showing: the add
        // cell opens the popup, while iv_camera opens the camera directly.
        if (popup() != null && popup().isShowing()) {
            tap(popup().getContentView().findViewById(R.id.tv_popup_camera));
        }
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent carries a content URI, and the JPEG is written through the content
        // resolver as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            jpeg(out, rgb);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Lets the result's work finish on the main looper before the URI is returned to the
        // caller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScanTesting.idle();
        return output;
    }

    /** A small one-colour JPEG. */
    private static void jpeg(OutputStream out, int rgb) throws Exception {
        // 64x48 pixels, all one colour; each call's colour gives that photo its own file content.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "jpg", out);
    }

    private PopupWindow popup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private static View child(RecyclerView grid, int position) {
        // Layout has to run first, or no holder exists yet for the position.
        ScanTesting.idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A user's tap: UploadFragment takes one tap per 600 ms (real time). */
    private static void tap(View view) {
        // Waits just over the 600 ms throttle so the tap is not dropped, then runs the work it
        // posts.
        ScanTesting.sleep(610);
        view.performClick();
        ScanTesting.idle();
    }

    /** The media store's images: the rows of the paths, in the columns asked. */
    public static class MediaImages extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; setUp fills it before creating
         * the provider.
         */
        static List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the caller's projection and order, one row per path: DATA gets the
            // path, MIME_TYPE gets image/jpeg and any other column 64.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path
                            : MediaStore.Images.Media.MIME_TYPE.equals(projection[i]) ? "image/jpeg" : 64;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Deletes and other writes change nothing, so the listed rows stay the same.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
