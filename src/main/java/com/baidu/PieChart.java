/*
 * Turns the series elements of a chart XML tree into a pie chart model and renders it as script
 * text. parseChart wraps each c:ser element in a ChartSeries and then calls buildChart, which keys
 * each series' values by its name, takes categories from the first series, and passes them with
 * the title and chart type to a ChartHtmlBuilder.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import com.baidu.hi.officemodule.chart.builder.ChartHtmlBuilder;

public class PieChart extends ChartParser {
    private List<ChartSeries> series;

    public PieChart(){
        this.series = new ArrayList<ChartSeries>();
        chartType = ChartHtmlBuilder.ChartType.Pie;
    }

    public void buildChart(){

        List<String> categories = null;

        // With no series, categories stays null and the data map is empty.
        if (series.size() > 0) {
            categories = series.get(0).getCategories();
        }

        Map<String, List<String>> datas = new HashMap<String, List<String>>();

        for (int i = 0; i < series.size(); i++) {
            ChartSeries ser = series.get(i);
            // Series sharing a name overwrite earlier ones in the map.
            datas.put(ser.getName(), ser.getValues());
        }

        ChartHtmlBuilder.Builder builder = new ChartHtmlBuilder.Builder();
        builder.setElementId(title).setCategories(categories).setData(datas).setType(chartType);

        chartModel = builder.build();
    }

    @Override
    public void parseChart(Element rootElement) throws XPathExpressionException {

        this.rootElement = rootElement;

        // Matches c:ser at any depth below the root, in document order.
        childNodes = this.rootElement.getElementsByTagName("c:ser");

        for(int i=0; i<childNodes.getLength(); i++){
            contextElement = (Element) childNodes.item(i);

            ChartSeries chartSeries = new ChartSeries();
            chartSeries.parseSeries(contextElement);

            series.add(chartSeries);
        }

        buildChart();
    }

    @Override
    public String toHtml() {
        // Returns an empty string if no model has been built yet.
        return chartModel != null ? chartModel.toScript() : "";
    }
}
