/*
 * Lets a view built in one package appear inside another package's screen, addressed by a tag. The
 * owner constructs the instance, which registers it, and applyView builds mView and an
 * InternalFrameLayout. A parceled copy carries only the tag and package name, so on the caller
 * side getView returns a blank InternalView. That placeholder's onLayout sends its on-screen
 * rectangle and window token to the owner's plugin service, and addViewToWindowManager places
 * mView in a frame-layout window over such a rectangle. Input the frame's children leave
 * unconsumed is routed back by tag, and dispatchTouchEvent and dispatchKeyEvent replay it into the
 * caller Activity.
 */
package com.huawei.hae.mcloud.rt.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 远端 mCloudView ，类似 MCloudView
 * 只能传递可序列化对象，此对象被反序列化之后变成原来对象的副本
 */
public abstract class MCloudRemoteView implements Parcelable {

    //按 tag 索引的实例集合
    public static Map<String, MCloudRemoteView> mCloudRemoteViewMap = Collections.synchronizedMap(new HashMap<String, MCloudRemoteView>());

    /**
     * mContext is the owner's context, set only by the context constructor; mCallerContext is set
     * by getView and must be an Activity for the dispatch methods.
     */
    private Context mContext;
    private Context mCallerContext;

    private String mPackageName;
    private String mViewTag;

    /**
     * Holds the owner's real view after applyView; on a Parcel copy it stays null, which makes
     * getView hand out the placeholder.
     */
    private View mView;
    /**
     * Created in applyView; addViewToWindowManager reads it, so applyView must have run first.
     */
    private FrameLayout mFrameLayout;
    private InternalView mInternalView;
    /**
     * Chooses which plugin service receives input the frame layout leaves unconsumed.
     */
    private String mCallerPackageName;


    abstract public View onApplyView();

    public MCloudRemoteView(Context context, String viewTag) {
        mContext = context;
        mViewTag = viewTag;
        mPackageName = context.getPackageName();
        // Registering replaces any earlier instance stored under the same tag.
        mCloudRemoteViewMap.put(mViewTag, this);
    }

    public static MCloudRemoteView get(String viewTag) {
        return mCloudRemoteViewMap.get(viewTag);
    }


    //Parcelable 实现

    public MCloudRemoteView(Parcel in) {
        // The order here is tag then package, the reverse of MCloudRemoteFragment; only
        // writeToParcel has to match it.
        mViewTag = in.readString();
        mPackageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mViewTag);
        dest.writeString(mPackageName);
    }

    public static final Creator<MCloudRemoteView> CREATOR = new Creator<MCloudRemoteView>() {
        @Override
        public MCloudRemoteView createFromParcel(Parcel in) {
            // The copy is an anonymous subclass whose onApplyView yields null, so its mView stays
            // null even after applyView.
            return new MCloudRemoteView(in) {
                @Override
                public View onApplyView() {
                    return null;
                }
            };
        }

        @Override
        public MCloudRemoteView[] newArray(int size) {
            return new MCloudRemoteView[size];
        }
    };

    /**
     * 子类需要在 onApplyView 中实现所需要的View
     */
    public void applyView() {
        // mView and mFrameLayout are created inside the callable given to
        // ThreadUtils.executeOnUiThread and stay null until it has run.
        ThreadUtils.executeOnUiThread(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mView = onApplyView();
                mFrameLayout = new InternalFrameLayout(mContext);
                return null;
            }
        });

    }

    /**
     * 使用者获取的 view
     *
     * @param context 调用方 Activity
     *
     * @return mView or InternalView
     */
    public View getView(Activity context) {
        // The instance that applied a real view returns it directly; the placeholder path below
        // runs only when mView is null.
        if (mView != null) {
            return mView;
        }
        // The placeholder is built once; later calls return it even if another Activity is passed,
        // and mCallerContext keeps the first one.
        if (mInternalView == null) {
            mCallerContext = context;
            // Re-registering puts this copy under the tag in this process's map, replacing
            // whatever was stored there.
            mCloudRemoteViewMap.put(mViewTag, this);
            mInternalView = new InternalView(context);

            IPluginService iPluginService = ApkPluginManager.getInstance().getPluginService(mPackageName);
            if (iPluginService != null)
                try {
                    // Sends the caller's package name to the owner's service; a RemoteException is
                    // ignored, and nothing is sent when no service exists for mPackageName.
                    iPluginService.setCallerPackageName(mViewTag, context.getPackageName());
                } catch (RemoteException e) {
                }
            return mInternalView;
        }
        return mInternalView;
    }

    public void setCallerPackageName(String callerPackageName) {
        mCallerPackageName = callerPackageName;
    }

    //加消息拦截层视图
    public void addViewToWindowManager(Rect rect, IBinder token) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Params of a frame already in a window are reused and changed in place; a frame without a
        // parent gets fresh window params.
        WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) mFrameLayout.getLayoutParams();
        if (mFrameLayout.getParent() == null) {
            wmParams = new WindowManager.LayoutParams();
        }
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.token = token;
        wmParams.alpha = 1f;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.format = PixelFormat.TRANSLUCENT;

        // The first call adds mView to the frame, sized to rect and offset by margins, then adds
        // the frame as a full-screen translucent window under token. Later calls only update the
        // margins and keep the first size. Example: rect left 100, top 200, right 400, bottom 600
        // yields a 300 by 400 child at margins 100 and 200.
        if (mFrameLayout.getParent() == null) {
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
            viewParams.leftMargin = rect.left;
            viewParams.topMargin = rect.top;
            mFrameLayout.addView(mView, viewParams);
            windowManager.addView(mFrameLayout, wmParams);
        } else {
            FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
            viewParams.leftMargin = rect.left;
            viewParams.topMargin = rect.top;
            mFrameLayout.requestLayout();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // mCallerContext is only set by getView, so these replays need getView to have run with an
        // Activity on this instance.
        return ((Activity) mCallerContext).dispatchTouchEvent(motionEvent);
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return ((Activity) mCallerContext).dispatchKeyEvent(keyEvent);
    }

    public int getStatusBarHeight() {
        Context context = mCallerContext != null ? mCallerContext : mContext;
        int result = 0;
        // Looks up the framework dimension by name; an id of 0 means it was not found, and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Blank placeholder in the caller's layout; only its position and size matter, reported from
     * onLayout.
     */
    public class InternalView extends View {
        public InternalView(Context context) {
            super(context);
        }

        public InternalView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public InternalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            IPluginService iPluginService = ApkPluginManager.getInstance().getPluginService(mPackageName);
            if (iPluginService != null)
                try {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    Rect rect = new Rect();
                    rect.left = location[0];
                    // The rectangle is in screen coordinates minus the status bar height, which
                    // InternalFrameLayout adds back to touch y. Example: screen top 300, bar 72
                    // and layout height 400 give rect.top 228 and rect.bottom 628.
                    rect.top = location[1] - getStatusBarHeight();
                    rect.bottom = rect.top + bottom - top;
                    rect.right = rect.left + right - left;
                    // The window token is read by reflection from the field named mToken of the
                    // view's context, which getView supplied as the caller Activity.
                    iPluginService.addViewToWindowManger(mViewTag, rect, ((IBinder) ReflectUtils.getValue(getContext(), "mToken")));
                } catch (RemoteException e) {
                }

        }
    }

    public class InternalFrameLayout extends FrameLayout{
        public InternalFrameLayout(@NonNull Context context) {
            super(context);
        }

        public InternalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public InternalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            // The frame's children get the event first; the y shift follows, so it affects only
            // the forwarded event. For example, y 50 with a 72 pixel bar becomes 122.
            boolean result = super.dispatchTouchEvent(motionEvent);
            motionEvent.setLocation(motionEvent.getX(),motionEvent.getY() + getStatusBarHeight());
            if (!result) {
                // Unconsumed events go by tag to the caller's plugin service, or to the main
                // service when the caller has none; a RemoteException leaves result false.
                IPluginService iPluginService = ApkPluginManager.getInstance().getPluginService(mCallerPackageName);
                // 调用方没有插件服务时交给主服务处理
                if (iPluginService == null) {
                    IMainService iMainService = ApkPluginManager.getInstance().getMainService();
                    try {
                        result = iMainService.dispatchTouchEvent(mViewTag, motionEvent);
                    } catch (RemoteException e) {
                    }
                } else {
                    try {
                        result = iPluginService.dispatchTouchEvent(mViewTag, motionEvent);
                    } catch (RemoteException e) {
                    }
                }
            }
            return result;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            // Key events follow the same routing as touches but need no coordinate shift.
            boolean result = super.dispatchKeyEvent(keyEvent);

            if (!result) {
                IPluginService iPluginService = ApkPluginManager.getInstance().getPluginService(mCallerPackageName);
                // 调用方没有插件服务时交给主服务处理
                if (iPluginService == null) {
                    IMainService iMainService = ApkPluginManager.getInstance().getMainService();
                    try {
                        result = iMainService.dispatchKeyEvent(mViewTag, keyEvent);
                    } catch (RemoteException e) {
                    }
                } else {
                    try {
                        result = iPluginService.dispatchKeyEvent(mViewTag, keyEvent);
                    } catch (RemoteException e) {
                    }
                }
            }
            return result;
        }
    }
}
