/*
 * Finds documents on the device that match a parsed search request and shows them as file cards.
 * loadCards converts the params to a FindFileBean. Then, on the RxUtils executor, it builds the
 * local document table from the system file index on first use, searches it, drops rows whose file
 * is gone and formats each hit into a template bean. resultList keeps the output so getCardWidth
 * can narrow the cards, and doShow treats an empty result the same as a failure. After each search
 * the table is rebuilt for the next query.
 */
package com.baidu.input.ai.instructions;

import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.R;
import com.baidu.input.ai.bean.FileFindTempleBean;
import com.baidu.input.ai.bean.FindFileBean;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.db.greendao.table.DocumentBean;
import com.baidu.input.db.greendao.table.DocumentBeanManager;
import com.baidu.input.db.sym.SystemDatabaseOperator;
import com.baidu.input.imgclssify.classifyclient.ImgLogUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShowFilesInstructionInterpreter extends BaseShowInstructionInterpreter {
    /**
     * Written on the executor thread; it is null until a search completes, which keeps the base
     * card width.
     */
    private JsonArray resultList;
    /**
     * Created lazily on the executor thread and reused for deleting stale rows and refreshing the
     * table.
     */
    private DocumentBeanManager documentManager;

    public ShowFilesInstructionInterpreter(final String wenwen, final InstructionBean instructionBean, final int type) {
        super(wenwen, instructionBean, type);
    }

    @Override
    protected void loadCards(final InstructionBean instructionBean, final Callback<JsonArray> callback) {
        if (instructionBean == null) {
            notifyFail(callback);
        } else {
            JsonObject bean = instructionBean.getParams();
            final Gson jsonParser = new Gson();
            final FindFileBean findFileBean;
            try {
                // Malformed params fail the load before any background work starts.
                findFileBean = jsonParser.fromJson(bean, FindFileBean.class);
            } catch (JsonSyntaxException e) {
                notifyFail(callback);
                return;
            }

            RxUtils.getExecutor().execute(() -> {
                long old = System.currentTimeMillis();

                if (documentManager == null) {
                    documentManager = new DocumentBeanManager();
                }
                // The flag defaults to true, so the very first search runs on a freshly built
                // table; after that it is false, and each search reads the table left by the
                // previous run's refresh.
                if (PreferenceManager.mmkvPreference.getBoolean("find_doc_file", true)) {
                    refreshDocuments(documentManager);
                    PreferenceManager.mmkvPreference.putBoolean("find_doc_file", false).apply();
                }
                DocumentBeanManager searchManager = new DocumentBeanManager();
                // Each search uses a new manager, while the cached documentManager is used only
                // for deletions and refreshes.
                List<DocumentBean> list = searchManager.search(findFileBean.getUserWordAnyWild(), findFileBean.getFileType(),
                        Long.valueOf(findFileBean.getRangeStart()), Long.valueOf(findFileBean.getRangeEnd()));
                resultList = new JsonArray();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                for (DocumentBean document : list) {
                    // A row whose path no longer exists is deleted from the table and skipped, so
                    // the cards list only files that are still present.
                    if (!FileUtils.fileExists(document.getData())) {
                        documentManager.deleteById(document.getId());
                        continue;
                    }
                    FileFindTempleBean fileBean = new FileFindTempleBean();
                    // The stored time is in seconds and Date takes milliseconds, hence the factor
                    // of 1000.
                    String date = simpleDateFormat.format(new Date(document.getDateModified() * 1000));
                    fileBean.setTime(date);

                    // Sizes use integer division and so round down: 1023 gives 1023B, 1536 gives
                    // 1KB, and 5,500,000 gives 5M.
                    if (document.getSize() < 1024) {
                        fileBean.setSize(document.getSize() + "B");
                    } else if (document.getSize() < 1024 * 1024) {
                        fileBean.setSize(document.getSize() / 1024 + "KB");
                    } else {
                        fileBean.setSize(document.getSize() / (1024 * 1024) + "M");
                    }

                    fileBean.setTitle(document.getTitle());
                    fileBean.setType(document.getType());
                    // The icon path is chosen from the lower-case type stored by refreshDocuments;
                    // a type that matches none of the cases gets no icon.
                    if (document.getType().equals("doc")) {
                        fileBean.setLeftBottomImg("./icon_doc.png");
                    } else if (document.getType().equals("pdf")) {
                        fileBean.setLeftBottomImg("./icon_pdf.png");
                    }
                    if (document.getType().equals("ppt")) {
                        fileBean.setLeftBottomImg("./icon_ppt.png");
                    }
                    if (document.getType().equals("txt")) {
                        fileBean.setLeftBottomImg("./icon_txt.png");
                    }
                    if (document.getType().equals("xls")) {
                        fileBean.setLeftBottomImg("./icon_xls.png");
                    }
                    // The displayed type is upper-cased only after the icon choice, e.g. pdf
                    // becomes PDF.
                    if (!TextUtils.isEmpty(document.getType())) {
                        fileBean.setType(document.getType().toUpperCase());
                    }
                    fileBean.setData("file://" + document.getData());
                    fileBean.setTplid("14");
                    fileBean.setQuery("");
                    resultList.add(jsonParser.toJsonTree(fileBean));
                }
                ImgLogUtils.e("shujuhaoshi", "查询文件耗时： " + (System.currentTimeMillis() - old));
                // onSuc runs on the executor thread, and the table refresh starts only after it
                // returns, so the refresh does not delay the result callback.
                callback.onSuc(resultList);
                refreshDocuments(documentManager);
            });

        }
    }

    @Override
    protected void doShow(final IInstructionInterpreter.InsCallback callback) {
        super.doShow(callback);
        loadCards(instructionBean, new Callback() {
            @Override
            public void onSuc(final Object entries) {
                handleResult((JsonArray) entries);
            }

            @Override
            public void onFail(final int code, final String message) {
                onNoResult(callback);
            }

            public void handleResult(final JsonArray itemList) {
                // An empty search result is sent to onNoResult, just like a failed load.
                if (itemList.size() == 0) {
                    onNoResult(callback);
                } else {
                    handleCards(callback, itemList);
                }

            }
        });
    }

    @Override
    protected void showNoResult() {
        // Replaces the base no-result text with a file-not-found message.
        showText(Global.getContext().getString(R.string.no_find_file));
    }

    /**
     * Replaces the whole document table with the system's current list of office and PDF files.
     * Only paths that are existing regular files are kept, and the list is saved in one call at
     * the end.
     */
    private void refreshDocuments(DocumentBeanManager manager) {
        List<DocumentBean> list = new ArrayList<>();

        // The query runs before deleteAll, so the old rows are cleared only once the new file list
        // is in hand.
        List<Map<String, String>> maps = SystemDatabaseOperator.queryFilesBySuffix(new String[]{".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf"});
        manager.deleteAll();
        for (Map<String, String> map : maps) {
            DocumentBean bean = new DocumentBean();

            String s = map.get(MediaStore.Files.FileColumns.DATA);
            File file = new File(s);
            // Entries whose path is not a regular file, such as deleted files or folders, are
            // skipped.
            if (file.isFile()) {
                bean.setData(s);
                // The type comes from the suffix, with .docx, .xlsx and .pptx folded into doc, xls
                // and ppt; a path matching no suffix gets no type.
                if (s.endsWith(".txt")) {
                    bean.setType("txt");
                } else if (s.endsWith(".pdf")) {
                    bean.setType("pdf");
                } else if (s.endsWith(".doc") || s.endsWith(".docx")) {
                    bean.setType("doc");
                } else if (s.endsWith(".xls") || s.endsWith(".xlsx")) {
                    bean.setType("xls");
                } else if (s.endsWith(".ppt") || s.endsWith(".pptx")) {
                    bean.setType("ppt");
                }
                // Title, dates and size are each optional and set only when the column has a
                // value; dates and size arrive as strings and are parsed with Long.valueOf.
                if (!TextUtils.isEmpty(map.get(MediaStore.Files.FileColumns.TITLE))) {
                    bean.setTitle(map.get(MediaStore.Files.FileColumns.TITLE));
                }
                if (map.get(MediaStore.Files.FileColumns.DATE_ADDED) != null) {
                    bean.setDateAdded(Long.valueOf(map.get(MediaStore.Files.FileColumns.DATE_ADDED)));
                }
                if (map.get(MediaStore.Files.FileColumns.DATE_MODIFIED) != null) {
                    bean.setDateModified(Long.valueOf(map.get(MediaStore.Files.FileColumns.DATE_MODIFIED)));
                }
                if (map.get(MediaStore.Files.FileColumns.SIZE) != null) {
                    bean.setSize(Long.valueOf(map.get(MediaStore.Files.FileColumns.SIZE)));
                }
                list.add(bean);
            }
        }
        manager.saveAll(list);
    }

    @Override
    protected float getCardWidth() {
        // More than one file gives cards two thirds of the width, e.g. 600 of 900 pixels;
        // otherwise the base width applies.
        if (resultList != null && resultList.size() > 1) {
            return getAvailableWidth() * 2.0f / 3.0f;
        } else {
            return super.getCardWidth();
        }

    }

    @Override
    protected void release() {
        super.release();
    }
}
