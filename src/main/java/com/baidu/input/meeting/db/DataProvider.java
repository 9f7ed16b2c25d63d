package com.baidu.input.meeting.db;

import android.os.Handler;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.bean.NoteItemInfo;
import com.baidu.input.meeting.bean.network.StatusParam;
import com.baidu.input.meeting.bean.network.StatusResult;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.util.Base64Encoder;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

/**
 * Loads the user's notes off the main thread and tells the list through its handler: message 0
 * when loaded, 1 when a deletion is done. With no handler set, results wait for the next load.
 */
public class DataProvider {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final NoteListPresenter presenter = new NoteListPresenterImpl();
    private volatile Handler handler;
    private volatile boolean loading;
    private volatile List<NoteItemInfo> notes;

    public DataProvider(Handler handler) {
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEmpty() {
        return notes == null || notes.isEmpty();
    }

    public List<NoteItemInfo> getNotes() {
        return notes;
    }

    public void loadData() {
        loading = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                notes = presenter.getNoteList(NoteUtils.getUserId());
                loading = false;
                send(0);
            }
        });
    }

    public void deleteNotes(final List<String> ids) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                presenter.deleteNotes(ids);
                send(1);
            }
        });
    }

    /**
     * Asks the server for the status of the user's notes, stores it and reloads. Returns false
     * when there is nothing to sync.
     */
    public boolean syncNotes(String userId) {
        if (isEmpty()) {
            return false;
        }
        StatusParam param = new StatusParam();
        param.setUserId(userId);
        APIWrapper.sendStatus(param).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody result) {
                try {
                    String json = Base64Encoder.B64Decode(result.string(), "UTF-8");
                    final StatusResult statusResult = new Gson().fromJson(json, StatusResult.class);
                    if (statusResult != null && statusResult.getData() != null) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                presenter.saveStatuses(statusResult.getData().getStatusInfos());
                            }
                        });
                    }
                } catch (Exception e) {
                }
                loadData();
            }

            @Override
            public void onFail(int code, String msg) {
                loadData();
            }
        });
        return true;
    }

    private void send(int what) {
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(what);
        }
    }
}
