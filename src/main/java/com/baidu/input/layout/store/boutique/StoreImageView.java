/*
 * An image view that remembers a request path, a Handler and a cache id set through initData. When
 * the network callback toUI reports success for that same path, it posts a message holding a weak
 * reference to itself to the handler. Until initData has set both a path and a handler, callbacks
 * are ignored.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.baidu.input.layout.widget.recycling.RecyclingImageView;
import com.baidu.input.network.INetListener;

import java.lang.ref.WeakReference;

/**
 *给异步请求图片指定id
 */
public class StoreImageView extends RecyclingImageView implements INetListener {
    private String iconFilePath;
    private Handler handler;
   
    /**
     * 初始化数据
     *
     * @param path
     *            图片url
     * @param handler
     *            处理类
     * @param id
     *            缓存Id
     */
    public void initData(String path, Handler handler, String id) {
        this.iconFilePath = path;
        this.handler = handler;
        // The cache id is only stored here and read back through getCacheId.
        this.cacheId = id;
    }
    
    private String cacheId;
    
    /**
     * 获取缓存id
     *
     * @return cacheId
     */
    public String getCacheId() {
        return cacheId;
    }
    
    /**
     * 获取图片路径
     *
     * @return 图片路径
     */
    public String getIconFilePath() {
        return iconFilePath;
    }

    public StoreImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void toUI(int id, String[] param) {
      
        // param[0] must be "true" and param[1] must hold the path. So {"true", path} can post,
        // while {"false", path} and one-element arrays are ignored.
        if (param == null || param.length <= 1
                || (!param[0].equals(Boolean.TRUE.toString()))) {
            return;
        }
        if (handler == null || iconFilePath == null) {
            return;
        }
        // Only a callback for the current path posts. If initData has since set a different path,
        // results for the old path are dropped.
        if (param[1].equals(iconFilePath)) {
            Message msg = new Message();
            // The message sets only obj, with what left at 0. The weak reference means a queued
            // message does not keep the view strongly reachable.
            msg.obj = new WeakReference<StoreImageView>(this);
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }
}
