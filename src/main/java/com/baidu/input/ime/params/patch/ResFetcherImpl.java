/*
 * Resolves resource indexes for patch rules. Style, image, event, animation and CSS-path requests
 * go to the wrapped CssLoader, while offset params come from an array supplied through
 * setOffsetParams. cloneFetcher builds a separate fetcher with a copied loader and cloned offsets,
 * which StyleIndex.clone relies on.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.AbsoluteOffsetParam;
import com.baidu.input.ime.params.CssLoader;
import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.OffsetParam;
import com.baidu.input.ime.params.RelativeOffsetParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.event.EventConfig;

import java.util.List;

public class ResFetcherImpl implements IResFetcher {
    private final CssLoader cssLoader;
    private OffsetParam[] offsetParams = null;
    /**
     * Highest index getOffsetParam serves; 0 before setOffsetParams or for a null array, and -1
     * for an empty one, so that every lookup then returns null.
     */
    private int maxIndex;

    public ResFetcherImpl(CssLoader loader) {
        cssLoader = loader;
    }

    public void setOffsetParams(OffsetParam[] offsets) {
        offsetParams = offsets;
        maxIndex = null == offsetParams ? 0 : offsetParams.length - 1;
    }

    @Override
    public OffsetParam getOffsetParam(int index) {
        // Index 0 is never served. Example: an array of length 4 gives maxIndex 3, so indexes 1 to
        // 3 return entries and 0, 4 or negatives return null.
        return (index > 0 && index <= maxIndex) ? offsetParams[index] : null;
    }

    @Override
    public EventConfig getEventConfig(int index) {
        return cssLoader.getEventConfig(index);
    }

    @Override
    public ImgParam getImgParam(int index) {
        return cssLoader.getImgParam(index);
    }

    @Override
    public StyleParam getStyleParam(int index) {
        return cssLoader.getStyle(index);
    }

    @Override
    public IAnimParam getAnimParam(int index, EventConfig event) {
        return cssLoader.getAnimParam(index, event);
    }

    @Override
    public void fillEventConfigs(List<EventConfig> configs, int styleIndex) {
        cssLoader.collectEvents(configs, styleIndex);
    }

    @Override
    public String getCssPath() {
        return cssLoader.getBasePath();
    }

    @Override
    public OffsetParam[] getOffsetParams() {
        return offsetParams;
    }

    /**
     * 复制CssLoader及偏移参数，生成新的ResFetcherImpl.
     */
    public Object cloneFetcher(int index) throws CloneNotSupportedException {
        ResFetcherImpl fetcher = new ResFetcherImpl((CssLoader) cssLoader.copyStyle(index));
        // Copied so the clone keeps the same bounds.
        fetcher.maxIndex = maxIndex;
        if (offsetParams != null) {
            fetcher.offsetParams = new OffsetParam[offsetParams.length];
            // Only AbsoluteOffsetParam and RelativeOffsetParam entries are cloned; any other
            // entry, including null, stays null in the copy.
            for (int i = 0; i < offsetParams.length; i++) {
                if (offsetParams[i] instanceof AbsoluteOffsetParam) {
                    fetcher.offsetParams[i] = (AbsoluteOffsetParam) ((AbsoluteOffsetParam) offsetParams[i])
                            .clone();
                } else if (offsetParams[i] instanceof RelativeOffsetParam) {
                    fetcher.offsetParams[i] = (RelativeOffsetParam) ((RelativeOffsetParam) offsetParams[i])
                            .clone();
                }
            }
        }
        return fetcher;
    }

}
