/*
 * Holds a parsed animation: bounds, frame range and rate, layers with an id lookup, precomposition
 * layer lists, images, glyphs and fonts. All of these are supplied in one init call. Before init
 * the getters return null or zero, and layerForId, getPrecomps and toString throw
 * NullPointerException. Warnings are logged and collected, and a performance tracker can be
 * switched on or off. The deprecated Factory loads a composition from an asset and hands it to a
 * listener through CompositionCallback.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.airbnb.lottie.model.layer.Layer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LottieComposition {
  private final PerformanceTracker performanceTracker = new PerformanceTracker();

  /**
   * A set, so the same warning is stored once, though every addWarning call still logs it.
   */
  private final HashSet<String> warnings = new HashSet<>();

  private Rect bounds;
  private float startFrame;
  private float endFrame;
  private float frameRate;
  private List<Layer> layers;
  private LongSparseArray<Layer> layerMap;
  private Map<String, List<Layer>> precompLayers;
  private Map<String, ImageAsset> images;
  private SparseTable<GlyphData> characters;
  private Map<String, Font> fonts;

  /**
   * Stores the passed references as they are, so later changes to those collections show through
   * the getters.
   */
  public void init(Rect bounds, float startFrame, float endFrame, float frameRate,
      List<Layer> layers, LongSparseArray<Layer> layerMap, Map<String, List<Layer>> precomps,
      Map<String, ImageAsset> images, SparseTable<GlyphData> characters, Map<String, Font> fonts) {
    this.bounds = bounds;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.frameRate = frameRate;
    this.layers = layers;
    this.layerMap = layerMap;
    this.precompLayers = precomps;
    this.images = images;
    this.characters = characters;
    this.fonts = fonts;
  }

  public void addWarning(String warning) {
    Log.w("LOTTIE", warning);
    warnings.add(warning);
  }
  
  public void setPerformanceTrackingEnabled(boolean enabled) {
    performanceTracker.setEnabled(enabled);
  }

  public PerformanceTracker getPerformanceTracker() {
    return performanceTracker;
  }

  public Layer layerForId(long id) {
    return layerMap.get(id);
  }

  public Rect getBounds() {
    return bounds;
  }

  /** Get the playable duration in milliseconds. */
  public float getDurationMs() {
    // Frames divided by frame rate give seconds, and the cast to long truncates to whole
    // milliseconds before widening back to float: 100 frames at 30 fps give 3333.33, then 3333.
    return (long) (getDurationFrames() / frameRate * 1000);
  }

  public float getStartFrame() {
    return startFrame;
  }

  public float getEndFrame() {
    return endFrame;
  }

  public float getFrameRate() {
    return frameRate;
  }

  public List<Layer> getLayers() {
    return layers;
  }

  public List<Layer> getPrecomps(String id) {
    return precompLayers.get(id);
  }

  public SparseTable<GlyphData> getCharacters() {
    return characters;
  }

  public Map<String, Font> getFonts() {
    return fonts;
  }

  public Map<String, ImageAsset> getImages() {
    return images;
  }

  public float getDurationFrames() {
    // Span between the start and end frames; for example, start 10 and end 70 give 60.
    return endFrame - startFrame;
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("LottieComposition:\n");
    for (Layer layer : layers) {
      sb.append(layer.toString("\t"));
    }
    return sb.toString();
  }

  @Deprecated
  public static class Factory {

    @Deprecated
    public static Cancellable fromAssetFileName(Context context, String fileName,
        OnCompositionLoadedListener loadedListener) {
      // The callback wraps the listener and is returned as the Cancellable handle.
      CompositionCallback callback = new CompositionCallback(loadedListener);
      CompositionFactory.fromAsset(context, fileName).addListener(callback);
      return callback;
    }

    static final class CompositionCallback implements Cancellable, CompositionLoadListener {
      private final OnCompositionLoadedListener listener;
      private boolean cancelled = false;

      @Override public void onLoaded(Object composition) {
        // The loaded object is cast, so anything other than a LottieComposition throws
        // ClassCastException.
        notifyLoaded((LottieComposition) composition);
      }

      private CompositionCallback(OnCompositionLoadedListener listener) {
        this.listener = listener;
      }

      public void notifyLoaded(LottieComposition composition) {
        if (cancelled) {
          return;
        }
        listener.onCompositionLoaded(composition);
      }
    }
  }
}
