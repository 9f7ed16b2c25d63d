/*
 * Pairs a style index with the fetcher that resolves it; each getter passes the index to the
 * matching fetcher lookup. setEmpty resets the index to 0, which ResFetcherImpl's offset lookup
 * treats as having no entry. clone copies through cloneFetcher, so it needs the fetcher to be a
 * ResFetcherImpl.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.OffsetParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.event.EventConfig;

import java.util.List;

/**
 * style index
 * 
 */
public class StyleIndex implements Cloneable {
    private IResFetcher fetcher = null;
    private int index = 0;

    public StyleIndex(IResFetcher res, int styleIndex) {
        if (res == null) {
            throw new IllegalArgumentException("resource fetcher cannot be null");
        }
        fetcher = res;
        index = styleIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setEmpty() {
        index = 0;
    }

    @Override
    public String toString() {
        return "StyleIndex{" + fetcher + "," + index + "}";
    }

    public OffsetParam getOffsetParam() {
        return fetcher.getOffsetParam(index);
    }

    public ImgParam getImgParam() {
        return fetcher.getImgParam(index);
    }

    public StyleParam getStyleParam() {
        return fetcher.getStyleParam(index);
    }

    public IAnimParam getAnimParam(EventConfig event) {
        return fetcher.getAnimParam(index, event);
    }

    public void fillEventConfigs(List<EventConfig> configs) {
        fetcher.fillEventConfigs(configs, index);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Any other IResFetcher causes a ClassCastException; the clone gets the fetcher that
        // cloneFetcher builds for this index.
        return new StyleIndex((ResFetcherImpl) ((ResFetcherImpl) fetcher).cloneFetcher(index), index);
    }
}
