/*
 * Connects a store search view to local history and remote search for one content type, fixed at
 * construction: 1 for emoji, 2 for skins. start must run before any load method, because it
 * creates the local and remote data sources that the loads use directly. release drops those
 * sources together with the view and context. Remote results come back through IResultCallback,
 * and each callback checks that the view is still set. Search responses are parsed into emoji or
 * skin lists before they reach the view's onSearchSuc or onSearchError.
 */
package com.baidu.input.layout.store.search;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory;
import com.baidu.input.layout.store.emoji.EmojiStoreParser;
import com.baidu.input.theme.SkinInfoParser;
import com.baidu.input.theme.ThemeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSearchPresenter implements ISotreSearchContract.Presenter {

    private final int mType;

    private Context mContext;
    private ISotreSearchContract.View view;
    private IStoreSearchDataSource.Local localDataSource;
    private IStoreSearchDataSource.Remote remoteDataSource;
    /**
     * Set while a search response is parsed, from whether its is_sug value equals suggestionCode,
     * and read right after by the same callback to pass to onSearchSuc.
     */
    private boolean isSuggestion = false;

    private static int suggestionCode = 1;

    public StoreSearchPresenter(ISotreSearchContract.View view,
                                Context context) {
        this.view = view;
        this.mContext = context;
        this.mType = view.getType();
        // Only types 1 and 2 have request, parsing and preference branches, so any other type is
        // rejected before the presenter registers itself with the view.
        if ( (mType < 1 || mType > 2) ) {
            throw new IllegalArgumentException("IlleagalArgument: type");
        }
        view.setPresenter(this);
    }

    @Override
    public void loadHotWords() {
        // The list cached in preferences is shown at once. It is replaced, and saved for next
        // time, when the remote request returns a non-empty list; an empty remote result leaves
        // the cached list on screen.
        view.showHotWord(localDataSource.loadCachedRecords(mType));
        //refresh cache from remote
        remoteDataSource.requestHotWords(mType, new IResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResult((List<String>) result);
            }

            public void handleResult(List<String> words) {
                if (words != null && !words.isEmpty()) {
                    if (localDataSource != null && view != null) {
                        localDataSource.saveHotWords(words, mType);
                        view.showHotWord(words);
                    }
                }
            }
        });
        // Fills the record area from the ten newest history rows of the type in the database.
        view.showRecord(localDataSource.loadCachedHotWords(mType));
    }

    @Override
    public void loadRecords() {
        final String keyWord = this.view.getKeyWord();
        // The keyword is captured when the request is made, and suggestions are shown only if the
        // view still holds that keyword, so a late reply for "ca" is dropped once "cat" has been
        // typed.
        requestSuggestion(keyWord, new IResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResult((List<String>) result);
            }

            public void handleResult(List<String> words) {
                if (view != null
                        && TextUtils.equals(keyWord, view.getKeyWord())) {
                    view.showSuggestion(words);
                }
            }
        });
    }

    private void requestSuggestion(final String keyWord, IResultCallback<List<String>> callback) {
        // Type 1 asks for related words and type 2 for suggestions; both deliver a list of
        // strings.
        switch (mType) {
            case 1:
                remoteDataSource.requestRelatedWords(keyWord, callback);
                break;
            case 2:
                remoteDataSource.requestSuggestions(keyWord, callback);
                break;
        }
    }

    @Override
    public void loadPage(int page) {
        // Surrounding whitespace and inner newlines are removed, so a keyword made only of spaces
        // sends no request and saves no history.
        String searchWord = this.view.getKeyWord().trim().replace("\n",
                "");

        if (!TextUtils.isEmpty(searchWord)) {
            // Pages count from zero in steps of twelve, so page 2 asks for items starting at 24.
            // The word is saved as soon as the request is sent, whatever the response turns out to
            // be.
            requestSearch(searchWord, page, 12, createSearchCallback());
            // 只有非空的搜索词才会保存
            localDataSource.saveRecord(searchWord, mType);
        }
    }

    private IResultCallback<String> createSearchCallback() {
        IResultCallback<String> callback;
        switch (mType) {
            case 1:
                callback = new IResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        setResult(result);
                    }

                    public void setResult(String result) {
                        if (view != null) {
                            // An empty body, or the "ERROR" sentinel that the remote data source
                            // sends on failure, becomes onSearchError with the type's
                            // recommendation text.
                            if (TextUtils.isEmpty(result) || TextUtils.equals("ERROR", result)) {
                                view.onSearchError(mContext.getString(R.string.emoji_recommend));
                            } else {
                                List<EmojiInfoFactory.EmojiInfo> list = parseEmojiResult(result);
                                view.onSearchSuc(list, isSuggestion);
                            }
                        }
                    }
                };
                break;
            case 2:
                callback = new IResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        setResult(result);
                    }

                    public void setResult(String result) {
                        if (view != null) {
                            if (TextUtils.isEmpty(result) || TextUtils.equals("ERROR", result)) {
                                view.onSearchError(mContext.getString(R.string.skin_recommend));
                            } else {
                                List<ThemeInfo> list = parseSkinResult(result);
                                view.onSearchSuc(list, isSuggestion);
                            }
                        }
                    }
                };
                break;
            default:
                throw new IllegalArgumentException("IlleagalArgument: type");
        }
        return callback;
    }

    private void requestSearch(String keyWord, int pageNum, int perPage, IResultCallback<String> callback) {
        switch (mType) {
            case 1:
                // The third argument is the page size, not an end index: the remote source gets
                // start = pageNum * perPage and perPage unchanged.
                remoteDataSource.requestShareCode(keyWord, pageNum * perPage, perPage, callback);
                break;
            case 2:
                remoteDataSource.requestShareUrl(keyWord, pageNum * perPage, perPage, callback);
                break;
        }
    }

    @Override
    public void loadSuggestions() {
        // getRecordCount deletes all history of the type, so this clears the history and then
        // shows an empty record area.
        localDataSource.getRecordCount(mType);
        view.showRecord(null);
    }

    @Override
    public void start() {
        localDataSource = StoreSearchLocalDataSource.getInstance(mContext);
        remoteDataSource = new StoreSearchRemoteDataSource();
    }

    @Override
    public void release() {
        // Also clears the local source's shared instance, so the next start builds a new one.
        localDataSource.release();
        //drop references
        view = null;
        mContext = null;
        localDataSource = null;
        remoteDataSource = null;
    }

    private List<ThemeInfo> parseSkinResult(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch ( JSONException e ) {
            //ignore
        }
        // JSON that fails to parse yields an empty list and leaves isSuggestion at its previous
        // value.
        if ( jsonObject == null ) {
            return Collections.emptyList();
        }

        isSuggestion = jsonObject.optInt("is_sug") == suggestionCode;
        // The domain field is passed as the image prefix and imgpre as the download prefix.
        String imgPre = jsonObject.optString("domain");
        String downloadPre = jsonObject.optString("imgpre");

        JSONArray skinJsonArr = jsonObject.optJSONArray("list");

        List<ThemeInfo> list = new SkinInfoParser().parseThemeList(skinJsonArr,imgPre,downloadPre,0);

        return list;
    }

    private List<EmojiInfoFactory.EmojiInfo> parseEmojiResult(String json) {
        JSONObject emojiJsonObject = null;
        try {
            emojiJsonObject = new JSONObject(json);
        } catch ( JSONException e ) {
            //ignore
        }

        if ( emojiJsonObject == null ) {
            return Collections.emptyList();
        }

        // A missing code reads as -1, so only an explicit 0 goes on to parsing.
        if ( emojiJsonObject.optInt("code", -1) != 0 ) {
            return Collections.emptyList();
        }

        List<EmojiInfoFactory.EmojiInfo> list = new ArrayList<>();

        JSONObject jsonObject = emojiJsonObject.optJSONObject("data");

        String imgPre = jsonObject.optString("domain");
        String downloadPre = jsonObject.optString("emojipre");
        isSuggestion = jsonObject.optInt("is_sug") == suggestionCode;
        JSONArray emojiJsonArr = jsonObject.optJSONArray("emojilist");
        int length = emojiJsonArr == null ? 0 : emojiJsonArr.length();
        for ( int i = 0; i < length; i++ ) {
            JSONObject obj = emojiJsonArr.optJSONObject(i);
            final int itemType = obj.optInt("item_type", -1);
            // Item type 1 is built as an emoji with both prefixes and type 2 as a symbol. Items
            // with another or missing type, or whose builder returns null, are skipped.
            switch ( itemType ) {
                case 1:
                    EmojiInfoFactory.EmojiInfo info = EmojiStoreParser.buildEmojiInfo(obj, imgPre, downloadPre);
                    if ( info != null ) {
                        info.type = 1;
                        list.add(info);
                    }
                    break;
                case 2:
                    EmojiInfoFactory.EmojiInfo symbolInfo = EmojiStoreParser.fillSymInfo(obj, null);
                    if ( symbolInfo != null ) {
                        symbolInfo.type = 2;
                        list.add(symbolInfo);
                    }
                    break;
                default:
                    break;
            }
        }
        return list;
    }

}
