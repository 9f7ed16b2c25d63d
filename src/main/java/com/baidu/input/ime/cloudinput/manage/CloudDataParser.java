/*
 * Turns service outputs decoded by the core into displayable results. Each non-null item is
 * filtered, checked against the display-count cache, and stored through
 * CloudDataManager.setResult. If an item's image is not yet cached in the .cloud directory, a
 * download is started and calls request.notifyUi when it reaches state 3. parseServices returns
 * false when any download was started, so the caller knows results are not yet complete. Filtering
 * also rewrites the word for type 5 (escape decoding) and type 7 (picture label).
 */
package com.baidu.input.ime.cloudinput.manage;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.ime.cloudinput.whitelist.DisplayTimesCache;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.Global;

import java.io.File;

public class CloudDataParser {

    private String cachePath;

    /**
     * CloudDataManager builds a new parser for each response, so the directory is checked every
     * time and created if it is missing.
     */
    public CloudDataParser() {
        cachePath = FilesManager.getInstance().getSdcardPath("/.cloud/");
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 解析云请求结果
     */
    final synchronized boolean parseServices(CloudOutputService[] services,
            CloudInputReq request, SugAction sugAction, DisplayTimesCache dc) {
        CloudOutputService service;
        boolean finished = true;
        // Services are kept in array order, which is the order setResult appends them.
        for (int j = 0; j < services.length; j++) {
            service = services[j];
            // checkDisplay is reached only for items that pass the filter.
            if (service != null && !isFiltered(service, request)
                    && dc.checkDisplay(service.id, service.displayTimes)) {
                if (sugAction != null) {
                    service.setSugAction(sugAction);
                }
                CloudDataManager.getInstance().setResult(service);
                if (service.imageUrl != null) {
                    if (downloadImage(service, request)) {
                        // An item waiting on its image is still stored now; only the return value
                        // records the pending download.
                        finished = false;
                    }
                }
            }
        }
        return finished;
    }

    private boolean downloadImage(CloudOutputService service,
            final CloudInputReq request) {
        boolean downloadImage = false;
        // The file name is the URL's hash in decimal and may be negative, such as "-12345"; URLs
        // with equal hashes share one cache file.
        int cacheId = service.imageUrl.hashCode();
        service.cachePath = cachePath + cacheId;
        File file = new File(service.cachePath);
        // An image already cached starts no download and returns false.
        if (!file.exists()) {
            AbsReqTask.TaskListener listener = new AbsReqTask.TaskListener() {

                @Override
                public void onTaskStateChanged(AbsReqTask task, int newState) {
                    // Only state 3 triggers the UI notification; other states are ignored.
                    if (newState == 3) {
                        if (request != null) {
                            request.notifyUi();
                        }
                    }
                }
            };

            DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(service.imageUrl, service.cachePath);
            DownloadTaskWrapper taskWrapper = new DownloadTaskWrapper(Global.imeService, param, (byte) 0, listener);
            taskWrapper.start();

            downloadImage = true;
        }

        return downloadImage;
    }

    /**
     * 针对返回结果的过滤器
     *
     * @return true表示需要过滤该信息项，不进行显示
     */
    private boolean isFiltered(CloudOutputService service, CloudInputReq request) {
        boolean shouldFilter = false;

        // An item whose type check fails is always dropped.
        if (!service.isTypeValid()) {
            // 类型错误，不符合预期，过滤掉
            shouldFilter = true;
        } else if (service.type == 10
                && request != null
                && request.getRequestType() == 1) {
            // Type 10 is dropped for requests of type 1.
            shouldFilter = true;
        } else if (service.type == 2) {
            String[] words = CandidateStrategy.filterWords;
            // A type-2 item with no word, or with no filter list, is kept.
            if (service.word == null || words == null) {
                return shouldFilter;
            }
            for (int i = 0; i < words.length; i++) {
                if (service.word.equals(words[i])) {
                    shouldFilter = true;
                    return shouldFilter;
                }
            }
        } else if (service.type == 5) {
            // Type 5 is dropped below KitKat; otherwise its word is decoded.
            if (Global.sdkVersion < Build.VERSION_CODES.KITKAT) {
                shouldFilter = true;
            } else if (service.word != null) {
                service.word = unescapeUnicode(service.word, 0);
            }
        } else if (service.type == 7) {
            // A type-7 item with no word is dropped without a content URL, and otherwise shown
            // with the picture label.
            if (TextUtils.isEmpty(service.word)) {
                if (service.contentUrl == null) {
                    shouldFilter = true;
                } else {
                    // 图片内容统一使用“图片”文字显示
                    service.word = Global.imeService.getString(R.string.picture);
                }
            }
        }
        return shouldFilter;
    }

    private final String unescapeUnicode(String input, int offset) {
        char[] buf = input.toCharArray();
        int limit = input.length();
        // limit/6 is below limit for any non-empty input, so the buffer becomes 2×limit, capped at
        // Integer.MAX_VALUE on overflow; the output is never longer than the input. Empty input
        // keeps the zero-length buffer.
        char[] dst = new char[limit / 6];
        if (dst.length < limit) {
            int mul = 2 * limit;
            if (mul < 0) {
                mul = 2147483647;
            }
            dst = new char[mul];
        }
        int idx = 0;
        int end = offset + limit;

        while (offset < end) {
            char ch = buf[offset++];
            if (ch == '\\') {
                ch = buf[offset++];
                if (ch == 'u') {
                    // \\uxxxx
                    int result = 0;
                    for (int i = 0; i < 4; ++i) {
                        ch = buf[offset++];
                        switch (ch) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                result = (result << 4) + (ch - '0');
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                result = (result << 4) + (ch - 'a') + 10;
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                result = (result << 4) + (ch - 'A') + 10;
                                break;
                            default:
                                // A non-hex digit throws, and the exception passes out through
                                // isFiltered and parseServices.
                                throw new IllegalArgumentException(
                                        "Malformed \\uxxxx encoding.");
                        }
                    }
                    // Four hex digits give at most 0xFFFF, which always fits in one char.
                    dst[idx++] = (char) result;
                    continue;
                }
                if (ch == 't') {
                    ch = '\t';
                } else if (ch == 'r') {
                    ch = '\r';
                } else if (ch == 'n') {
                    ch = '\n';
                } else if (ch == 'f') {
                    ch = '\f';
                }
                dst[idx++] = ch;
            } else {
                dst[idx++] = ch;
            }
        }

        return new String(dst, 0, idx);
    }
}
