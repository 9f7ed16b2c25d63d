package com.baidu;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.network.retrofit.BaseAPIWrapper;
import com.baidu.input.pub.Global;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Keeps caught exceptions in the exception table of the flywheel database and uploads them; the
 * table is cleared once they are uploaded.
 */
public final class ExceptionReporter2 {
    private static ExceptionModule module;

    private ExceptionReporter2() {
    }

    private static synchronized ExceptionModule module() {
        if (module == null) {
            Application application = (Application) Global.getAppContext().getApplicationContext();
            module = ModuleFactory.instance.createModule(new ExceptionModuleContext(application),
                    ExceptionModule.class);
        }
        return module;
    }

    public static void logException(Throwable e, String tag) {
        module().reportException(tag + "\n" + Log.getStackTraceString(e));
    }

    public static void logTry(String message) {
        module().reportException(message);
    }

    public static void upload(final StatsUploadCallback callback) {
        module().addListener(new ItemsCallback<ExceptionInfo>() {
            @Override
            public void onItemsUpdated(List<? extends ExceptionInfo> items) {
                if (items.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                new RecordsUploadTask(items).upload(Global.getAppContext(), callback);
            }
        });
    }

    private static final class RecordsUploadTask extends UploadTask {
        private final List<? extends ExceptionInfo> records;

        RecordsUploadTask(List<? extends ExceptionInfo> records) {
            this.records = records;
            disableRsa();
        }

        @Override
        protected byte[] buildPayload(Context context) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (ExceptionInfo record : records) {
                byte[] text = (record.getTime() + "|" + record.getCount() + "|" + record.getMain() + "\n")
                        .getBytes(StandardCharsets.UTF_8);
                out.write(text, 0, text.length);
            }
            return out.toByteArray();
        }

        @Override
        protected IReactiveCall<ResponseBody> createCall(byte[] data) {
            return BaseAPIWrapper.postData("bn3", "log", data);
        }

        @Override
        protected void onUploaded() {
            module().stop();
        }
    }
}
