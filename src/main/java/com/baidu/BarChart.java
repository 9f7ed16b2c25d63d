/*
 * Turns a bar-chart part into series data and a chart model that renders as script. parseChart
 * reads the bar direction and every c:ser element under the root, then calls buildChart, which
 * picks the chart type and maps each series name to its values, with categories from the first
 * series; toHtml returns the model's script, or an empty string before any parse.
 */
package com.baidu;

import com.baidu.hi.officemodule.chart.builder.ChartHtmlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * Bar chart
 */

public class BarChart extends ChartParser {
    private List<ChartSeries> series = new ArrayList<>();
    /**
     * Set only when a c:barDir element has val "col"; otherwise the chart stays BasicBar.
     */
    private boolean isColumn = false;

    public void buildChart() {
        if (isColumn) {
            chartType = ChartHtmlBuilder.ChartType.Bar;
        } else {
            chartType = ChartHtmlBuilder.ChartType.BasicBar;
        }

        // Stays null when there are no series or the first series has no multi-level categories.
        List<String> categories = null;
        if (series.size() > 0) {
            categories = series.get(0).getCategories();
        }

        Map<String, List<String>> data = new HashMap<>();


        // Keyed by series name, so a later series with the same name replaces an earlier one.
        for (int i = 0; i < series.size(); i++) {
            ChartSeries chart = series.get(i);
            data.put(chart.getName(), chart.getValues());
        }

        // The chart title doubles as the HTML element id.
        chartModel = new ChartHtmlBuilder.Builder()
                .setElementId(title)
                .setCategories(categories)
                .setData(data)
                .setType(chartType)
                .build();
    }

    @Override
    public void parseChart(Element root) throws XPathExpressionException {
        rootElement = root;
        childNodes = rootElement.getElementsByTagName("c:barDir");
        if (childNodes.getLength() > 0) {
            contextElement = (Element) childNodes.item(0);
            String value = contextElement.getAttribute("val");
            if (value != null && value.equals("col")) {
                isColumn = true;
            }
        }

        childNodes = rootElement.getElementsByTagName("c:ser");
        for (int i = 0; i < childNodes.getLength(); i++) {
            contextElement = (Element) childNodes.item(i);
            ChartSeries data = new ChartSeries();
            data.parseSeries(contextElement);
            series.add(data);
        }
        buildChart();
    }

    @Override
    public String toHtml() {
        return chartModel != null ? chartModel.toScript() : "";
    }
}
