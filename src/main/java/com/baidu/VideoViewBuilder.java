package com.baidu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mint.dom.Node;
import com.baidu.mint.render.view.MintVideoView;

/**
 * Builds MintVideoView and handles "src" and "poster" after the base keys.
 */
public class VideoViewBuilder extends BaseViewBuilder {

    /**
     * A single PlayerConfig is shared by every video view this builder creates.
     */
    private PlayerConfig playerConfig;

    /**
     * video view builder constructor method.
     *
     * @param engine script engine instance
     * @param config view creator configuration.
     */
    public VideoViewBuilder(ScriptEngine engine, ViewCreatorConfig config) {
        super(engine, config);
        playerConfig = new PlayerConfig();
    }

    /**
     * instantiate view.
     *
     * @param context the context object.
     * @param node the current node need be created.
     *
     * @return T is return view instance.
     */
    @Override
    public View instantiate(Context context, Node node) {
        return createVideoView(context, node);
    }

    /**
     * create video view.
     *
     * @param context current context instance
     * @param node particular node statement.
     *
     * @return return mint view instance.
     */
    public MintVideoView createVideoView(Context context, Node node) {
        MintVideoView videoView = new MintVideoView(context);
        videoView.init(playerConfig);
        return videoView;
    }

    @Override
    protected boolean applyStyle(View view, String key, String value) {
        return applyVideoAttribute((MintVideoView) view, key, value);
    }

    /**
     * configurate video attribute.
     *
     * @param view video view item.
     * @param key attribute key
     * @param value attribute value
     */
    protected boolean applyVideoAttribute(final MintVideoView view, String key, String value) {
        if (super.applyStyle(view, key, value)) {
            return true;
        }
        boolean ret = true;
        switch (key.toLowerCase()) {
            case "src":
                setVideoSrc(view, value);
                break;
            case "poster":
                setPoster(view, value);
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    private void setVideoSrc(final MintVideoView view, final String src) {

        // The source is resolved asynchronously through the loader. A null result is ignored, so
        // the view keeps its previous source.
        config.videoSourceLoader.loadVideo(src, new VideoSourceLoader.SourceCallback() {
            @Override
            public void onLoaded(String videoSrc) {
                if (videoSrc != null) {
                    view.setSrc(videoSrc);
                }
            }
        });
    }

    private void setPoster(final MintVideoView view, final String value) {
        // The poster goes into the thumbnail view with FIT_XY, which stretches it to fill and
        // ignores aspect ratio.
        config.imageLoader.loadImage(view.getThumbnailView(), value, ImageView.ScaleType.FIT_XY);
    }


}
