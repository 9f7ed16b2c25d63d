// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.officemodule.chart.builder;

import android.text.Html;

import java.util.List;
import java.util.Map;

// The chart is written out as an HTML table of its series.
public class ChartHtmlBuilder {

    public enum ChartType {
        Bar, BasicBar, Line, Pie
    }

    private final String elementId;
    private final List<String> categories;
    private final Map<String, List<String>> data;
    private final ChartType type;

    ChartHtmlBuilder(Builder builder) {
        elementId = builder.elementId;
        categories = builder.categories;
        data = builder.data;
        type = builder.type;
    }

    public static class Builder {
        private String elementId;
        private List<String> categories;
        private Map<String, List<String>> data;
        private ChartType type;

        public Builder setElementId(String id) {
            elementId = id;
            return this;
        }

        public Builder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        public Builder setData(Map<String, List<String>> data) {
            this.data = data;
            return this;
        }

        public Builder setType(ChartType type) {
            this.type = type;
            return this;
        }

        public ChartHtmlBuilder build() {
            return new ChartHtmlBuilder(this);
        }
    }

    public String toScript() {
        final StringBuilder sb = new StringBuilder("<table id=\"")
                .append(Html.escapeHtml(String.valueOf(elementId))).append("\" class=\"")
                .append(type).append("\"><tr><th></th>");
        if (categories != null) {
            for (String c : categories) {
                sb.append("<th>").append(Html.escapeHtml(String.valueOf(c))).append("</th>");
            }
        }
        sb.append("</tr>");
        if (data != null) {
            for (Map.Entry<String, List<String>> e : data.entrySet()) {
                sb.append("<tr><th>").append(Html.escapeHtml(String.valueOf(e.getKey()))).append("</th>");
                for (String v : e.getValue()) {
                    sb.append("<td>").append(Html.escapeHtml(String.valueOf(v))).append("</td>");
                }
                sb.append("</tr>");
            }
        }
        return sb.append("</table>").toString();
    }
}
