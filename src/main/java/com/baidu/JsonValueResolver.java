/*
 * Replaces each {{path}} placeholder in a string with the value at that dotted path in a JSON
 * object; null input gives null.
 */
package com.baidu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JsonValueResolver implements ValueResolver {
    private JSONObject jsonObject;

    /**
     * json value resolver constructor.
     *
     * @param jsonObject root json statement.
     */
    public JsonValueResolver(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * resolve key value.
     *
     * @param key input key.
     * @return resolver key string.
     */
    @Override
    public String resolve(String key) {

        if (key == null) {
            return null;
        }

        return resolveTemplate(key);
    }

    private String resolveTemplate(String key) {
        if (key == null) {
            return null;
        }
        // The non-greedy match stops at the first closing braces, so "{{a}}-{{b}}" yields two
        // groups, a and b.
        final Pattern pattern = Pattern.compile("\\{\\{(.*?)\\}\\}");
        Matcher m = pattern.matcher(key);
        String resolver;
        while (m.find()) {
            resolver = resolveExpression(m.group(1));
            if (resolver != null) {
                // The matcher still scans the original string, so replacing text in key does not
                // disturb the search. Every copy of the same placeholder is replaced at once.
                key = key.replace("{{" + m.group(1) + "}}", resolver);
            }
        }
        return key;
    }

    private String resolveExpression(String key) {
        String value = "";
        try {
            String[] keys;
            // For example, "user.name" steps into object "user" and then reads "name" as a string.
            if (key.contains(".")) {
                keys = key.split("\\.");
            } else {
                keys = new String[]{key};
            }
            JSONObject kv = jsonObject;
            for (int i = 0; i < keys.length - 1; i++) {
                kv = kv.getJSONObject(keys[i]);
            }
            // A missing key or a step that is not an object throws, leaving value as "", so the
            // placeholder becomes empty text.
            value = kv.getString(keys[keys.length - 1]);
        } catch (Exception e) {
            // ignore exception
        }
        return value;
    }

}
