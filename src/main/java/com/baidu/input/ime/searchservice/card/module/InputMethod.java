/*
 * Native module for card content that acts on the input method itself. It opens pages in the
 * in-app browser, commits text into the focused editor, and opens the phone dialer. Arguments are
 * read by position from the Callback2 argument array, and every action goes through the shared
 * Global.imeService state.
 */
package com.baidu.input.ime.searchservice.card.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.Arguments;
import com.baidu.Callback2;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandState;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.search.CSrc;

public class InputMethod extends BaseNativeModule {
    public InputMethod(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "InputMethod";
    }

    /**
     * Arguments are optional and default to ""; without a URL nothing opens.
     */
    public void showWebview(Callback2<Arguments> callback2) {
        String url = "";
        String keyword = "";
        if (callback2.getArgs().length > 0) {
            url = Arguments.asString(callback2.getArgs()[0]);
            if (callback2.getArgs().length > 1) {
                keyword = Arguments.asString(callback2.getArgs()[1]);
            }
        }
        openInBrowser(url,keyword);
    }

    private void openInBrowser(String url, String keyword) {
        if (!TextUtils.isEmpty(url)) {
            BrowseParam.Builder builder = new BrowseParam.Builder(0);
            builder.setUrl(url).setKeyword(keyword).setName(Global.appName)
                    .setAndInput(true)
                    .setSubdivisionSource(CSrc.SubdivisionSource.SDK_CARD.toString())
                    .setInputType(CSrc.InputType.AUTO.toString());
            IntentManager.startBrowse(context, builder.build());
        }
    }

    public void insert(Callback2<Arguments> callback2) {
        // Requires one argument; newCursorPosition 1 places the cursor right after the committed
        // text.
        Global.imeService.getSysConnection().commitText(Arguments.asString(callback2.getArgs()[0]), 1);
        SearchServiceCandState searchServiceCandState =
                (SearchServiceCandState)Global.imeService.getSearchServiceCandState();
        // The cursor is hidden and the event is posted only when the search-service candidate
        // state exists; the text is committed either way.
        if(searchServiceCandState != null){
            searchServiceCandState.getEditorBar().hideCursor();

            InnerEventBus.getInstance()
                    .post(new InputConnectionEvent(0));

        }
    }

    /**
     * With no argument the URI is "tel:", so the dialer opens with an empty number.
     */
    public void callCellPhone(Callback2<Arguments> callback2) {
        String cellPhone = "";
        if (callback2.getArgs().length > 0) {
            cellPhone = Arguments.asString(callback2.getArgs()[0]);
        }
        if (Global.imeService != null) {
            // Hides the soft keyboard first so it does not stay over the dialer.
            Global.imeService.hideSoft(true);
        }
        // ACTION_DIAL only fills in the number and needs the user to place the call, so no call
        // permission is involved.
        Intent phoneIntent=new Intent("android.intent.action.DIAL",Uri.parse("tel"+":"+cellPhone));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(phoneIntent);
    }
}
