package com.baidu.input.ime.front.recognition;

/**
 * A parcel tracking number together with the name of its delivery company.
 */
public class ExpressSymbolData extends SymbolData {

    private final String companyName;

    public ExpressSymbolData(int start, int end, String content, int subType, String companyName) {
        super(start, end, content, SymbolType.EXPRESS, subType);
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }
}
