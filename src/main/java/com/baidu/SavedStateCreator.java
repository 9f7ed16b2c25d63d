/*
 * Parcelable creator callbacks for ViewPager.SavedState: the generic createFromParcel and newArray
 * delegate to typed helpers, so arrays are SavedState arrays and each state is read with the
 * supplied class loader.
 */
package com.baidu;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

/**
 * Creates ViewPager saved states from parcels.
 */
public final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {

    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        return createSavedState(in, loader);
    }

    public ViewPager.SavedState[] newSavedStateArray(int size) {
        return new ViewPager.SavedState[size];
    }

    @Override
    public Object[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public ViewPager.SavedState createSavedState(Parcel in, ClassLoader loader) {
        return new ViewPager.SavedState(in, loader);
    }
}
