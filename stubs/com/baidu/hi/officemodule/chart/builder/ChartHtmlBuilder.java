// Stand-in for the office/PDF document viewer SDK; shows documents as plain views.
package com.baidu.hi.officemodule.chart.builder;

public class ChartHtmlBuilder {
}
