/*
 * Shows toasts from any thread by routing them to the main thread. postToast() shows the toast
 * directly when it is already on the main looper; otherwise it sends a message to a lazily created
 * main-looper Handler, which calls the same showToast(). showToast() keeps the last shown IToast
 * in a static field so that a later toast with the low flag bit set can cancel it first. BDToast
 * is built through its Builder and holds the display settings. It creates a fresh platform Toast
 * on each show() and keeps only a weak reference to it for cancel().
 */
package com.baidu.input.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *     desc   : Toast相关操作
 * </pre>
 */

public class ToastUtil {

    /**
     * Read and written only inside showToast(), which runs on the main thread on both postToast()
     * paths, so no locking is used here.
     */
    private static IToast currentToast;

    /**
     * For example, flag 1 or 3 cancels the previous toast before showing the new one; flag 0,
     * which showText() passes, leaves the previous toast alone.
     */
    private static void showToast(final IToast toast, int flag) {
        // flag 最低位为1时先取消当前显示的Toast
        if ((flag & 1) != 0 && currentToast != null) {
            currentToast.cancel();
        }
        // The new toast becomes current even when the previous one was not cancelled, so only the
        // most recent toast can be reached by a later cancel.
        toast.show();
        currentToast = toast;
    }

    public static void postToast(IToast toast, int flag) {
        // A null toast is dropped on both paths without any effect.
        if (toast != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showToast(toast, flag);
            } else {
                // The message carries what 0 to select the show case, arg1 for the flag, and obj
                // for the toast; the handler unpacks exactly these fields.
                ToastUtilImpl.getInstance()
                        .obtainMessage(0, flag, 0, toast)
                        .sendToTarget();
            }
        }
    }

    public static void showText(Context context, CharSequence text, int duration) {
        IToast iToast = BDToast.builder(context)
                .setDuration(duration)
                .setText(text).build();
        // Flag 0 means any toast already showing is not cancelled first.
        postToast(iToast, 0);
    }

    public static void showTextRes(Context context, int resId, int duration) {
        // The text is resolved with the given context before delegating, so a null context fails
        // here with a NullPointerException.
        showText(context, context.getResources().getText(resId), duration);
    }

    /**
     * Main-looper Handler singleton that replays toast requests made off the main thread through
     * showToast().
     */
    static final class ToastUtilImpl extends Handler {

        private ToastUtilImpl() {
            super(Looper.getMainLooper());
        }

        private static volatile ToastUtilImpl instance = null;

        /**
         * Double-checked locking: the volatile field makes the fully constructed instance visible
         * to other threads.
         */
        public static ToastUtilImpl getInstance() {
            if (instance == null) {
                synchronized (ToastUtilImpl.class) {
                    if (instance == null) {
                        instance = new ToastUtilImpl();
                    }
                }
            }
            return instance;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast before what is checked; postToast() only ever sends an IToast with
            // what 0.
            IToast toast = (IToast) msg.obj;
            switch (msg.what) {

                case 0:
                    showToast(toast, msg.arg1);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Toast 抽象接口
     */
    public interface IToast {
        void cancel();

        void show();
    }

    public static final class BDToast implements IToast {
        private final Context mContext;
        private final int duration;
        private final CharSequence mText;
        private final int mGravity;
        private final int mX;
        private final int mY;
        private final float horizontalMargin;
        private final float verticalMargin;
        private final View mView;

        /**
         * A weak reference, so this object does not keep the platform Toast alive; cancel() also
         * clears it, which makes a second cancel() do nothing.
         */
        private WeakReference<Toast> toastRef;

        private BDToast(Builder builder) {
            this.mContext = builder.context;
            this.duration = builder.duration;
            this.mText = builder.text;
            this.mGravity = builder.gravity;
            this.mX = builder.x;
            this.mY = builder.y;
            this.horizontalMargin = builder.horizontalMargin;
            this.verticalMargin = builder.verticalMargin;
            this.mView = builder.view;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        @Override
        public void cancel() {
            if (toastRef != null) {
                Toast toast = toastRef.get();
                if (toast != null) {
                    toast.cancel();
                }
                toastRef = null;
            }
        }

        @Override
        public void show() {
            // A new platform Toast is made on every call, and toastRef then points only at the
            // newest one.
            Toast toast = Toast.makeText(mContext, mText, duration);

            // Gravity 0, the Builder default, keeps the platform placement and ignores x and y.
            // Negative offsets, including the default -1, are clamped to 0; for example, setX(-5)
            // gives an x offset of 0.
            if (mGravity != 0) {
                toast.setGravity(mGravity, mX >= 0 ? mX : 0, mY >= 0 ? mY : 0);
            }
            if (mView != null) {
                toast.setView(mView);
            }
            // Both margins stay at the Builder default of 0f because the Builder has no setters
            // for them.
            toast.setMargin(horizontalMargin, verticalMargin);
            // 为Toast设置默认字体
            TypefaceUtils.getInstance().applyTypeface(toast, "default");

            toast.show();
            toastRef = new WeakReference<>(toast);
        }

        public static final class Builder {

            private Context context;
            private int duration;
            private CharSequence text;
            private int gravity = 0;
            /**
             * -1 marks an unset offset; show() turns any negative value into 0.
             */
            private int x = -1;
            private int y = -1;
            private float horizontalMargin;
            private float verticalMargin;
            private View view;

            /**
             * Only the application context is kept, so the toast never holds the caller's own
             * context; a null context leaves this field null.
             */
            public Builder(Context context) {
                if (context != null) {
                    this.context = context.getApplicationContext();
                }
            }

            /**
             * 方法含义:显示时长 {@link android.widget.Toast#LENGTH_SHORT} or {@link
             * android.widget.Toast#LENGTH_LONG}
             *
             * @param duration int
             * @return Builder
             */
            public Builder setDuration(int duration) {
                this.duration = duration;
                return this;
            }

            /**
             * 方法含义: Toast内容.
             *
             * @param text CharSequence
             * @return Builder
             */
            public Builder setText(CharSequence text) {
                this.text = text;
                return this;
            }

            /**
             * 方法含义: Toast所处位置 {@link android.view.Gravity
             * .TOP_xxx, Gravity
             * .LEFT_xxx, Gravity.CENTER_xxx, Gravity
             * .RIGHT_xxx, Gravity.BOTTOM_xxx}
             *
             * @param gravity int
             * @return Builder
             */
            public Builder setGravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            /**
             * 方法含义:Toast所处位置X坐标，必须通过{@link #setGravity(int)}设置
             *
             * @param x int
             * @return Builder
             */
            public Builder setX(int x) {
                this.x = x;
                return this;
            }

            /**
             * 方法含义:Toast所处位置Y坐标，必须通过{@link #setGravity(int)}设置
             *
             * @param y int
             * @return Builder
             */
            public Builder setY(int y) {
                this.y = y;
                return this;
            }

            /**
             * 方法含义:用于自定义Toast界面
             *
             * @param view View
             * @return Builder
             */
            public Builder setView(View view) {
                this.view = view;
                return this;
            }

            /**
             * 方法含义:创建Toast
             *
             * @return BDToast
             */
            public BDToast build() {
                // The builder's values are copied into final fields, so changing the builder
                // afterwards does not affect toasts already built.
                return new BDToast(this);
            }
        }
    }
}
