/*
 * Holds fixed int identifiers for views, drawables, dimensions, colors and layouts, each kind in
 * its own nested static class with no behavior, read directly by callers.
 */
package com.baidu;

/**
 * Final and made only of static nested holders, so it serves purely as a namespace. Every field
 * below is a static final int set from a literal, which makes it a compile-time constant that the
 * Java compiler copies into each class that reads it; a changed value therefore reaches those
 * classes only after they are rebuilt too.
 */
public final class AppResources {

    /**
     * Identifiers for views such as the web view, the document containers, the tab scroller, image
     * and text.
     */
    public static final class ViewIds {
        public static final int webview = 2131820611;
        public static final int pdfview = 2131822055;
        public static final int content = 2131820937;
        public static final int parent = 2131822048;
        public static final int contentContainer = 2131822060;
        public static final int documentContent = 2131822062;
        public static final int tabScroll = 2131822061;
        public static final int img = 2131820576;
        public static final int text = 2131820598;
        public static final int line = 2131822339;
        public static final int pages = 2131822056;
    }

    /**
     * A single drawable identifier for the scrollbar selector.
     */
    public static final class DrawableIds {
        public static final int scrollbar_selector = 2130839171;
    }

    /**
     * Dimension identifiers for font sizes, tab geometry, the divider, the corner radius and the
     * header, navigation bar and tab heights.
     */
    public static final class DimenIds {
        public static final int fontSizeSmall = 2131427588;
        public static final int fontSizeMedium = 2131427589;
        public static final int tab_margin_top = 2131427780;
        public static final int tabbutton_width = 2131427783;
        public static final int tabbutton_padding_horizental = 2131427782;
        public static final int divider_height = 2131427584;
        public static final int tab_textsize = 2131427781;
        public static final int roundCornerRadius = 2131427686;
        public static final int headerHeight = 2131427612;
        public static final int navibar_height = 2131427652;
        public static final int tab_height = 2131427779;
    }

    /**
     * Color identifiers, including the entries whose names begin with textSize, all kept in the
     * same int form.
     */
    public static final class ColorIds {
        public static final int colorWhite = 2131755079;
        public static final int colorGray = 2131755082;
        public static final int colorBlack = 2131755081;
        public static final int colorSecondary = 2131755080;
        public static final int plugin_status_color = 2131755245;
        public static final int lineColorLight = 2131755177;
        public static final int lineColorDark = 2131755178;
        public static final int textSize22 = 2131755283;
        public static final int textSize16 = 2131755282;
        public static final int textSize11 = 2131755281;
        public static final int textSize3 = 2131755284;
        public static final int textSize4 = 2131755286;
        public static final int textSize34 = 2131755285;
    }

    /**
     * Layout identifiers for the office, plugin web, PDF and tab layouts.
     */
    public static final class LayoutIds {
        public static final int office_view = 2130969014;
        public static final int plugin_office_web_view = 2130969023;
        public static final int pdf_view = 2130969018;
        public static final int tab = 2130969136;
    }
}
