/*
 * Shows toasts in two styles. Static showToast reuses one shared Toast built from the context
 * given to init. When called off the main thread it moves to the main thread, and it skips a
 * repeat of the same text within 3.5 seconds. In the instance style, makeView or the makeAlert
 * helpers wrap a custom view. show then keeps it visible for a chosen number of seconds,
 * re-showing it on one Timer and cancelling it on another, with both actions posted to the main
 * thread through a static Handler.
 */
package com.huawei.ccpuploader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ccpuploader.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:打印提示信息
 */

public class ToastUtils {
    /**
     * Must be set through init before either showToast overload is called.
     */
    private static Context sContext;
    /**
     * Static, so each makeView call replaces it for every instance; the timer tasks post through
     * it to the main looper.
     */
    private static Handler handler;
    private Timer showTimer;
    private Timer cancelTimer;
    /**
     * Display time in seconds: 0 and 1 mean one plain show, and negative values are treated as 0.
     */
    private double time;
    private Toast toastAlert;

    private ToastUtils() {
        showTimer = new Timer();
        cancelTimer = new Timer();
    }

    /**
     * 避免提示信息频繁弹出
     */
    protected static Toast toast = null;
    /**
     * Updated on every call to an existing toast, including calls that skip a repeat, so the 3.5 s
     * window restarts each time.
     */
    private static long lastTime = 0;
    private static long currentTime = 0;
    private static String oldMsg;

    /**
     * 工具类使用的上下文，避免潜在错误，在调用时使用ApplicationContext
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        sContext = context;
    }

    /**
     * 打印提示信息
     *
     * @param msg 打印信息
     */
    public static void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Called from another thread (an upload thread, say): the toast is shown on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters showToast on the main looper, so the rest of the method always runs on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(sContext, msg, Toast.LENGTH_LONG);
            toast.show();

            //获得当前时间
            lastTime = System.currentTimeMillis();
        } else {
            //获得当前时间
            currentTime = System.currentTimeMillis();

            // With same-text calls at 0, 2000 and 4000 ms, the 2000 ms call is skipped but still
            // moves lastTime. The 4000 ms call then sees only a 2000 ms gap and is skipped too.
            if (msg.equals(oldMsg)) {
                // 如果当前信息仍然与上一个相同，且显示时间间隔大于Toast.LENGTH_LONG，则显示
                if (currentTime - lastTime > 3500) { // Toast.LENGTH_LONG shows for 3.5 s
                    toast.show();
                }
            } else {
                // New text is remembered and shown at once on the reused Toast, with no time
                // check.
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
            lastTime = currentTime;
        }
    }

    /**
     * 打印提示信息
     *
     * @param resId 打印信息资源ID
     */
    public static void showToast(int resId) {
        showToast(sContext.getString(resId));
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setToast(Toast toast) {
        this.toastAlert = toast;
    }

    public static ToastUtils makeView(View view, int gravity, double delay) {
        Context context = view.getContext();
        ToastUtils toast = new ToastUtils();
        Toast toastView = new Toast(context);
        toastView.setView(view);
        // Passing -1 keeps the toast's default gravity.
        if (gravity != -1)
            toastView.setGravity(gravity, 0, 0);
        toast.setTime(delay);
        toast.setToast(toastView);
        handler = new Handler(context.getMainLooper());
        return toast;
    }


    private static ToastUtils makeAlert(Context context, int imgResId, String text, double delay) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must contain tv_message and iv_alert_toast, and the result is
        // centred.
        View v = inflate.inflate(R.layout.toast_alert_img, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_message);
        tv.setText(text);
        ImageView iv_alert_toast = (ImageView) v.findViewById(R.id.iv_alert_toast);
        iv_alert_toast.setImageResource(imgResId);
        return makeView(v, Gravity.CENTER, delay);
    }

    /**
     * 显示提示Toast
     *
     * @param context 上下文
     * @param text    显示的注解文本
     * @param delay   显示时长，单位秒
     * @return 显示Toast的对象
     */
    public static ToastUtils makeAlertWarning(Context context, String text, double delay) {
        return makeAlert(context, R.drawable.alert_toast_warning, text, delay);
    }

    public static void makeAlertWarning(Context context, String text) {
        // A delay of 0 gives a single show with no timers.
        makeAlertWarning(context, text, 0).show();
    }

    /**
     * 业务提交成功时弹出Toast
     *
     * @param context 上下文
     */
    public static void showAlertSuccess(Context context) {
        makeAlert(context, R.drawable.alert_toast_success, context.getString(R.string.submitted_successfully), 0).show();
    }

    /**
     * 业务提交失败时弹出Toast
     *
     * @param context 上下文
     */
    public static void showAlertFail(Context context) {
        makeAlert(context, R.drawable.alert_toast_fail, context.getString(R.string.commit_failed), 0).show();
    }

    /**
     * 显示提示Toast
     */
    public void show() {
        if (time < 0) {
            time = 0;
        }
        // For time 0 or 1 this single show is all that happens and both timers are stopped.
        toastAlert.show();
        //再取消这个Toast
        if (time != 0 && time != 1) {
            //显示时长超过2秒时，每1900ms重新显示一次
            if (time > 2) {
                // Above 2 seconds the toast is re-shown immediately and then every 1900 ms. For
                // example, time 5 shows at 0, 1900 and 3800 ms, and the cancel task at 5000 ms
                // ends it. For times such as 0.5 or 1.5 only the cancel is scheduled.
                showTimer.schedule(new TimerTask() {
                    public void run() {
                        handler.post(new ShowRunnable());
                    }
                }, 0, 1900);
            }
            //单独调用定时器去停止toast
            cancelTimer.schedule(new TimerTask() {
                public void run() {
                    handler.post(new CancelRunnable());
                }
            }, (long) (time * 1000));
        } else {
            showTimer.cancel();
            cancelTimer.cancel();
        }
    }

    private class ShowRunnable implements Runnable {
        @Override
        public void run() {
            toastAlert.show();
        }
    }

    private class CancelRunnable implements Runnable {
        @Override
        public void run() {
            // A cancelled Timer cannot be scheduled again, so this instance cannot be shown again
            // with a time other than 0 or 1.
            showTimer.cancel();
            cancelTimer.cancel();
            // The timers are stopped first so the repeating task schedules no further re-shows.
            toastAlert.cancel();
        }
    }
}
