/*
 * Parses an interactive-correction NLU result (domain 7). The result holds display segments with
 * candidate replacements, edit operations, a state code and message, and a command text. fromJson
 * rejects input without "object" or "object.state", and any state code outside 0..20. Segment
 * start indices are running offsets into the concatenated shown text. selectedIndex is set by
 * callers and is never read from JSON.
 */
package com.baidu.input.voice.presenter.nlu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CorrectNluElement extends NluResultElement {

    private List<CorrectSegment> segments;
    private List<EditDetail> editDetails;
    private String commandText;

    private int code;
    private String message;

    /**
     * Defaults to 0. Only the setter changes it.
     */
    private int selectedIndex;

    private CorrectNluElement(JSONObject origin) {
        super(origin);
        domain = 7;
    }

    public List<CorrectSegment> getSegments() {
        return segments;
    }

    public int getCode() {
        return code;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getMessage() {
        // Returns the text after the first colon. For example, "E01:no match" gives "no match" and
        // "a:b:c" gives "b:c". Text with no colon is returned whole, and null stays null.
        String finalMsg = null;
        if (message != null) {
            int pos = message.indexOf(":");
            if (pos >= 0 && pos + 1 <= message.length()) {
                finalMsg = message.substring(pos + 1, message.length());
            } else {
                finalMsg = message;
            }
        }
        return finalMsg;
    }

    public String getCommandText() {
        return commandText;
    }

    static CorrectNluElement fromJson(JSONObject data) {
        if (null == data) {
            return null;
        }

        // optString gives "" when "intent" is absent.
        String intent = data.optString("intent");
        JSONObject contents = data.optJSONObject("object");

        if (null == contents) {
            return null;
        }

        // text_show
        JSONArray textShow = contents.optJSONArray("text_show");
        // edit_detail
        JSONArray editDetail = contents.optJSONArray("edit_detail");
        // state
        JSONObject state = contents.optJSONObject("state");
        if (null == state) {
            return null;
        }

        // A missing "code" reads as 0, which passes the range check.
        int code = state.optInt("code");
        String msg = state.optString("msg");
        if (code < 0
                || code >= 21) {
            return null;
        }

        CorrectNluElement element = new CorrectNluElement(data);

        element.intent = intent;
        element.segments = new ArrayList<>();
        element.editDetails = new ArrayList<>();
        element.code = code;
        element.message = msg;
        // Becomes "" when "text_command" is absent.
        element.commandText=contents.optString("text_command");

        JSONObject outputObj;
        int startIndex = 0;

        // A missing "text_show" leaves segments empty, not null.
        for (int i = 0; null != textShow && i < textShow.length(); i++) {
            outputObj = textShow.optJSONObject(i);

            CorrectSegment output = new CorrectSegment();
            output.showContent = outputObj.optString("show_content");
            output.segmentType = outputObj.optInt("segment_type");
            output.startIndex = startIndex;

            // Offsets accumulate. Segments "ab" then "cde" get start indices 0 and 2, and the next
            // would start at 5.
            startIndex += output.showContent.length();

            JSONArray candidatesJson = outputObj.optJSONArray("candidates");

            // candidates stays null when the array is absent, and getAlternatives then returns
            // null.
            if (null != candidatesJson) {
                output.candidates = new ArrayList<>();

                for (int j = 0; j < candidatesJson.length(); j++) {
                    JSONObject obj = candidatesJson.optJSONObject(j);
                    // optDouble yields NaN for a missing score.
                    output.candidates.add(new CorrectCandidate(obj.optString("content"),
                            obj.optDouble("score")));
                }
            }

            element.segments.add(output);
        }

        EditDetail detail;

        // Only "op" and "src_content" are kept from each edit entry.
        for (int i = 0; null != editDetail && i < editDetail.length(); i++) {
            JSONObject obj = editDetail.optJSONObject(i);

            detail = new EditDetail();
            detail.op = obj.optString("op");
            detail.srcContent = obj.optString("src_content");

            element.editDetails.add(detail);
        }

        return element;
    }

    public static class CorrectSegment {

        private String showContent;
        private int segmentType;
        private List<CorrectCandidate> candidates;
        private int startIndex;

        public int getStartIndex() {
            return startIndex;
        }

        public String getShowContent() {
            return showContent;
        }

        public int getSegmentType() {
            return segmentType;
        }

        public String[] getAlternatives() {
            String[] items = null;

            // Null for zero or one candidate. Otherwise the array has one slot fewer than the
            // candidate count.
            if (null != candidates && candidates.size() > 1) {
                items = new String[candidates.size() - 1];

                // A match with showContent rolls j back so its slot is reused. For example, [x,
                // show, y] gives [x, y]. When nothing matches, the loop stops after size−1 slots,
                // so [a, b, c] gives [a, b].
                for (int i = 0, j = 0;
                     i < candidates.size() && j < candidates.size() - 1;
                     ++j, ++i) {
                    if (candidates.get(i).content.equals(showContent)) {
                        --j;
                    } else {
                        items[j] = candidates.get(i).content;
                    }
                }
            }

            return items;
        }
    }

    /**
     * One "edit_detail" entry: its operation and source text.
     */
    public static class EditDetail {
        private String srcContent;
        private String op;
    }

    /**
     * One candidate replacement with its score as parsed.
     */
    static class CorrectCandidate {
        private String content;
        private double score;

        CorrectCandidate(String content, double score) {
            this.content = content;
            this.score = score;
        }
    }

}
