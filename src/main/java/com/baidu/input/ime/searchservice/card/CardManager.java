/*
 * Process-wide ICardManager that sets up a template script engine with an image loader, a video
 * provider, a template downloader and four native modules, then renders cards from it. renderCard
 * looks up template info through CardInfoManager, asks the engine to load the template, builds the
 * card on the main thread and reports its view and vertical offset to the callback.
 * preloadTemplates registers locally stored templates with the engine, and downloadTemplates
 * applies remote changes by operation code. After release, the next renderCard rebuilds everything
 * with the global context.
 */
package com.baidu.input.ime.searchservice.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ScriptListener;
import com.baidu.ScriptContext;
import com.baidu.ScriptExpression;
import com.baidu.ScriptRuntimeHolder;
import com.baidu.RenderResult;
import com.baidu.NativeModule;
import com.baidu.TemplateCallback;
import com.baidu.ViewCreatorConfig;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.ime.searchservice.card.module.AppTools;
import com.baidu.input.ime.searchservice.card.module.InputMethod;
import com.baidu.input.ime.searchservice.card.module.PasteBoard;
import com.baidu.input.ime.searchservice.card.module.Sharer;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.mint.dom.Template;
import com.baidu.ThemeStatLogger;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardManager implements ICardManager {
    private static volatile CardManager instance = null;

    private NewImageLoader imageLoader;

    private ImeVideoProvider videoProvider;

    private ScriptRuntimeHolder templateEngine;

    private CardInfoManager cardInfoManager;

    /**
     * Volatile so that a release on one thread is seen by renderCard on another; release sets it
     * and renderCard clears it after reinitialising.
     */
    private volatile boolean released = false;

    private CardManager(Context context) {
        templateEngine = ScriptRuntimeHolder.getInstance();
        cardInfoManager = CardInfoManager.getInstance();
        init(context);
    }

    /**
     * The context is used only by the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static CardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager(context);
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        imageLoader = new NewImageLoader(context.getApplicationContext());
        videoProvider = new ImeVideoProvider(new File(FilesManager.getInstance().getDirPath("card_video")));
        // Templates are stored under the dynamic_template/ directory and card videos under
        // card_video, both resolved through FilesManager.
        ViewCreatorConfig.Builder builder = new ViewCreatorConfig.Builder(context).setTemplateDir(FilesManager.getInstance().getDirPath("dynamic_template/")).setDownloader(new TemplateFileDownloader(context)).setImageLoader(imageLoader).setVideoProvider(videoProvider).setModules(createModules(context));
        templateEngine.initialize(context, builder.build());
        templateEngine.addListener(new ScriptListener() {
            @Override
            public void onStart(ScriptContext scriptContext, ScriptExpression scriptExpression) {
            }

            @Override
            public void onEnd(ScriptContext scriptContext, ScriptExpression scriptExpression) {
                // Reads the TemplateId, Query and Index keys that renderCard stores on each
                // rendered result. When present, they must be a String, a String and an Integer,
                // or the casts throw ClassCastException.
                String id = scriptExpression.getId();
                Object tid = scriptContext.getValue("TemplateId");
                String templateId = null;
                if (tid != null) {
                    templateId = (String)tid;
                }

                Object query = scriptContext.getValue("Query");
                String q = null;
                if (query != null) {
                    q = (String)query;
                }

                Object index = scriptContext.getValue("Index");
                // Index falls back to -1 when absent.
                int idx = -1;
                if (index != null) {
                    idx = (Integer)index;
                }
                BDLog.e("Card", "" + id + ", " + templateId + ", " + q + ", " + idx);
                // A statistics entry is recorded only when a query is present, formatted as
                // searchTypeName_templateId_expressionId_index_query, with the name taken from the
                // current search type.
                if(q != null) {
                    StatisticsManager2.getInstance().log(50125, SearchTypeChangeEvent.TYPE_NAMES[GlobalSetting.getSearchType()] + "_" + templateId + "_" + id + "_" + idx + "_" + q);
                }

            }
        });
    }

    /**
     * A fresh list of module instances, each built on the given context, is created on every init
     * call.
     */
    private List<NativeModule> createModules(Context context) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AppTools(context));
        modules.add(new InputMethod(context));
        modules.add(new PasteBoard(context));
        modules.add(new Sharer(context));
        return modules;
    }

    @Override
    public void release() {
        // The flag makes repeated calls do nothing; imageLoader and videoProvider are nulled here
        // and recreated by init when renderCard next runs.
        if (!this.released) {
            this.templateEngine.release();
            this.imageLoader.release();
            this.imageLoader = null;
            this.videoProvider.release();
            this.videoProvider = null;
            this.released = true;
        }
    }

    @Override
    public void renderCard(final String templateId, final int index, final JSONObject data, final int styleWidth, final int styleHeight, final ICardManagerCallback callback) {
        if(this.released) {
            // Rebuilds the loaders and reinitialises the engine with the global context, since the
            // context first passed in is not kept.
            init(Global.getContext());
            this.released = false;
        }
        this.cardInfoManager.loadTemplates(new TemplateInfoListener() {
            @Override
            public void onSuccess(final Map<String, TemplateWrapper> map) {
                TemplateWrapper templateWrapper = map.get(templateId);
                // Operation "2" is the removal code used by handleTemplateChange, so such entries
                // are reported as missing, just like unknown ids.
                if (templateWrapper != null && !"2".equals(templateWrapper.getOperation())) {
                    templateEngine.loadTemplate(templateId, templateWrapper.getUrl(), data, styleWidth, styleHeight, new TemplateCallback() {

                        @Override
                        public void onLoaded(final Template template) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // getString throws JSONException when the key is missing,
                                        // which leads to the wrong json data error below.
                                        String query = data.getString("query");
                                        if (query == null) {
                                            query = "";
                                        }
                                        RenderResult map = createCard(template, data);
                                        // When the engine builds no card, the callback receives
                                        // neither onCardRendered nor onError.
                                        if (map != null) {
                                            map.put("TemplateId", templateId);
                                            map.put("Query", query);
                                            map.put("Index", index);
                                            if (callback != null) {
                                                // The offset is passed as the decimal string of
                                                // template.getOffsetY().
                                                callback.onCardRendered(map.getView(), String.valueOf(template.getOffsetY()));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        if (callback != null) {
                                            callback.onError("wrong json data");
                                        }
                                        ThemeStatLogger.discardLogAlt(1541, "Card: templateId is " + templateId + ", wrong json data");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            if (callback != null) {
                                callback.onError(message);
                            }
                            ThemeStatLogger.discardLogAlt(1540, "Card: templateId is " + templateId + ", " + message);
                        }

                    });
                } else {
                    if (callback != null) {
                        callback.onError("no such template info");
                    }
                    ThemeStatLogger.discardLogAlt(1540, "Card: templateId is " + templateId + ", " + "no such template info");
                }
            }
        });
    }

    private RenderResult createCard(Template template, JSONObject object) {
        return this.templateEngine.createCard(template, object);
    }

    private void runOnUiThread(final Runnable runnable) {
        // Runs inline on the main thread and otherwise posts to a new main-looper Handler, so work
        // reported from an engine thread reaches views on the UI thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }

    }

    public void preloadTemplates() {
        this.cardInfoManager.initLocalTemplates(new TemplateInfoListener() {
            @Override
            public void onSuccess(Map<String, TemplateWrapper> map) {
                if(map != null) {
                    for(final Map.Entry<String,TemplateWrapper> entry : map.entrySet()) {
                        final TemplateWrapper templateWrapper = entry.getValue();
                        // Registers each local template with no callback, so load failures here go
                        // unreported.
                        templateEngine.updateTemplate(templateWrapper.getId(), templateWrapper.getUrl(), null);
                    }
                }
            }
        });
    }

    public void downloadTemplates() {
        this.cardInfoManager.syncTemplates(new TemplateInfoListener() {
            @Override
            public void onSuccess(Map<String, TemplateWrapper> map) {
                // The map holds only the entries returned by the remote update, not the merged
                // cache.
                if(map != null) {
                    for(final Map.Entry<String,TemplateWrapper> entry : map.entrySet()) {
                        final TemplateWrapper templateWrapper = entry.getValue();
                        handleTemplateChange(templateWrapper);
                    }
                }
            }
        });
    }

    private void handleTemplateChange(final TemplateWrapper templateWrapper) {
        // For operation "1", the engine updates the template first and the info is recorded only
        // after it loads, so a failed update leaves the stored info unchanged. Codes other than
        // "1" and "2" are ignored.
        if(templateWrapper.getOperation().equals("1")) {
             templateEngine.updateTemplate(templateWrapper.getId(), templateWrapper.getUrl(), new TemplateCallback() {
                @Override
                public void onLoaded(Template template) {
                    cardInfoManager.addTemplate(templateWrapper);
                }

                @Override
                public void onError(String message) {
                }
            });
        } else if(templateWrapper.getOperation().equals("2")) {
            // Removal updates the stored info at once and ignores the engine's result.
            cardInfoManager.removeTemplate(templateWrapper.getId());
            templateEngine.removeTemplate(templateWrapper.getId(), new TemplateCallback() {
                @Override
                public void onLoaded(Template template) {

                }

                @Override
                public void onError(String s) {

                }
            });
        }

    }

}
