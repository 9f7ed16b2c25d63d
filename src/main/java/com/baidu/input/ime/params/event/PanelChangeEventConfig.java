/*
 * Filters panel-change events against rules taken from skin settings. loadConfig decodes the
 * setting bytes as UTF-8 and parses them into include rules (type 0) or exclude rules (type 1),
 * each a list of from/to panel-name pairs. checkEvent returns 0 only when matches accepts the
 * event's last and current names. When include rules are present, they decide the result and the
 * exclude rules are ignored.
 */
package com.baidu.input.ime.params.event;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PanelChangeEventConfig extends SkinEventConfig {
    private static final String[] panelNames = {
            "INCLUDE",
            "EXCLUDE"
    };

    /**
     * In each pair, first is the FROM name and second is the TO name; either one may be null, but
     * not both.
     */
    private List<Pair<String, String>> excludeRules = null;
    private List<Pair<String, String>> includeRules = null;

    public PanelChangeEventConfig() {
        super(0, PanelChangeEvent.class);
    }

    @Override
    public String[] getParamNames() {
        return panelNames;
    }

    @Override
    public void loadConfig(int type, byte[] content, int length) {
        String str = null;

        try {
            // If decoding fails, str stays null and parseRules leaves the existing rules
            // unchanged.
            str = new String(content, 0, length, "UTF-8");
        }
        catch (UnsupportedEncodingException ignored) {
        }

        parseRules(type, str);
    }

    @Override
    public Class<? extends BasicEvent> getEventClass() {
        return PanelChangeEvent.class;
    }

    @Override
    public byte checkEvent(BasicEvent event) {
        byte errCode = 0;

        if (event == null || !(event instanceof PanelChangeEvent) || !matches((PanelChangeEvent) event)) {
            errCode = 1;
        }

        return errCode;
    }

    private void parseRules(int type, String content) {
        if (content == null) {
            return;
        }

        // Rules are split on '|' and their fields on ','; for example "FROM:a,TO:b|TO:emoji" gives
        // (a, b) and (null, emoji). Each load replaces the whole list for its type.
        String[] rules = content.split("\\|");
        if (rules.length <= 0) {
            return;
        }

        List<Pair<String, String>> pairs = new ArrayList<>();

        for (String rule : rules) {
            Pair<String, String> pair = parsePair(rule.split(","));
            if (pair != null) {
                pairs.add(pair);
            }
        }

        switch(type) {
            case 0: includeRules = pairs; break;
            case 1: excludeRules = pairs; break;
            default: break;
        }
    }

    private Pair<String, String> parsePair(String[] content) {
        if (content.length <= 0) {
            return null;
        }

        String to = null, from = null;

        for (String s : content) {
            // Fields without a FROM: or TO: prefix are ignored, empty values are skipped, and a
            // later field with the same prefix overrides an earlier one.
            if (s.startsWith("FROM:")) {
                String sf = s.substring("FROM:".length());
                if (sf != null && sf.length() > 0) {
                    from = sf;
                }
            }
            else if (s.startsWith("TO:")) {
                String st = s.substring("TO:".length());
                if (st != null && st.length() > 0) {
                    to = st;
                }
            }
        }

        // A rule with neither name is dropped.
        if (from == null && to == null) {
            return null;
        }
        else {
            return new Pair<>(from, to);
        }
    }

    public boolean matches(PanelChangeEvent event) {
        String lastName = event.getLastName(), currentName = event.getCurrentName();
        // An event that has never had setType called has both names null and never matches.
        if (lastName == null && currentName == null) {
            return false;
        }

        // Passes if any rule matches: a rule with both names needs both to be equal, a FROM-only
        // rule checks the last name, and a TO-only rule checks the current name. For example,
        // (null, "emoji") passes any switch into the emoji panel.
        if (includeRules != null && !includeRules.isEmpty()) {
            boolean matched = false;

            for (Pair<String, String> pair : includeRules) {
                String from = pair.first, to = pair.second;

                if (from != null && to != null) {
                    if (from.equals(lastName) && to.equals(currentName)) {
                        matched = true;
                        break;
                    }
                }
                else if (from != null) {
                    if (from.equals(lastName)) {
                        matched = true;
                        break;
                    }
                }
                else if (to != null) {
                    if (to.equals(currentName)) {
                        matched = true;
                        break;
                    }
                }
            }

            return matched;
        }
        else if (excludeRules != null && !excludeRules.isEmpty()) {
            boolean matched = false;

            for (Pair<String, String> pair : excludeRules) {
                String from = pair.first, to = pair.second;

                if (from != null && to != null) {
                    if (from.equals(lastName) && to.equals(currentName)) {
                        matched = true;
                        break;
                    }
                }
                else if (from != null) {
                    if (from.equals(lastName)) {
                        matched = true;
                        break;
                    }
                }
                else if (to != null) {
                    if (to.equals(currentName)) {
                        matched = true;
                        break;
                    }
                }
            }

            return !matched;
        }
        else {
            // With no rules loaded, every event that has a name passes.
            return true;
        }
    }
}
