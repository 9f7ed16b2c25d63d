/*
 * Holds the recognized symbols together with the one picked as best match, both stored exactly as
 * passed to the constructor.
 */
package com.baidu.input.ime.front.recognition;

import java.util.List;

public class SymbolResult {
    final List<SymbolData> symbols;
    final SymbolData bestMatch;

    public SymbolResult(List<SymbolData> symbols, SymbolData bestMatch) {
        this.symbols = symbols;
        this.bestMatch = bestMatch;
    }

    public List<SymbolData> getSymbols () {
        return symbols;
    }

    public SymbolData getBestMatch () {
        return bestMatch;
    }
}
