package com.baidu.input.ime.searchservice.bean;

public class VerticalCategoryResultBean {
    private final VerticalCategoryBean[] verticalCategoryBeen;
    private final SuggestBean[] suggestBeen;

    public VerticalCategoryResultBean(VerticalCategoryBean[] verticalCategoryBeen, SuggestBean[] suggestBeen) {
        this.verticalCategoryBeen = verticalCategoryBeen;
        this.suggestBeen = suggestBeen;
    }

    public VerticalCategoryBean[] getVerticalCategoryBeen() {
        return verticalCategoryBeen;
    }

    public SuggestBean[] getSuggestBeen() {
        return suggestBeen;
    }
}
