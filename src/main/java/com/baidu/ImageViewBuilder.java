package com.baidu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mint.dom.Node;
import com.baidu.mint.render.view.MintImageView;

/**
 * Builds MintImageView. Besides the base style keys, it handles "src" and "image-scale"; "src"
 * only records the path, and loading happens in postCreate.
 */
public class ImageViewBuilder extends BaseViewBuilder {

    /**
     * Image View Builder.
     *
     * @param engine script engine instance
     * @param config view creator configuration
     */
    public ImageViewBuilder(ScriptEngine engine, ViewCreatorConfig config) {
        super(engine, config);
    }

    /**
     * instantiate image view.
     *
     * @param context current context instance
     * @param node dom node
     *
     * @return return view instance.
     */
    @Override
    public View instantiate(Context context, Node node) {
        return createImageView(context, node);
    }

    /**
     * create Image View.
     *
     * @param context current context instance
     * @param node dom node
     *
     * @return return MintImageView instance.
     */
    public MintImageView createImageView(Context context, Node node) {
        return new MintImageView(context);
    }

    @Override
    protected boolean applyStyle(View view, String key, String value) {
        // Views here must be MintImageView. Base keys are tried first inside applyImageAttribute.
        return applyImageAttribute((MintImageView)view, key, value);
    }

    /**
     * set image source
     *
     * @param view view instance
     * @param source image resource path.
     */
    private void setSrc(MintImageView view, String source) {
        view.setSrc(source);
    }

    @Override
    protected void applyColor(View view, int color) {
        setImageColor((MintImageView)view, color);
    }

    /**
     * image color.
     *
     * @param view input view instance
     * @param color color value
     */
    protected void setImageColor(MintImageView view, int color) {
        super.applyColor(view, color);
        // The colour replaces the image content with a solid drawable. An unparsable colour (0)
        // leaves it transparent.
        view.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * set image scale.
     *
     * @param view view instance
     * @param scaleType image scale type
     */
    private void setImageScale(MintImageView view, ImageView.ScaleType scaleType) {
        view.setImageScale(scaleType);
    }

    /**
     * load image resource.
     *
     * @param view view instance
     */
    public void loadImage(MintImageView view) {
        // Loading is deferred to here so the scale read below is whatever image-scale last set,
        // whether it came before or after src. An empty or null src skips loading.
        super.postCreate(view);
        String source = view.getSrc();
        if (!TextUtils.isEmpty(source)) {
            config.imageLoader.loadImage(view, source, view.getImageScale());
        }
    }

    @Override
    public void postCreate(View view) {
        loadImage((MintImageView)view);
    }

    /**
     * configurate image attribute style.
     *
     * @param view view view instance.
     * @param key  attribute key
     * @param value attribute value
     */
    protected boolean applyImageAttribute(MintImageView view, String key, String value) {
        // Base keys such as background or color win. Only keys the base rejects reach the
        // image-specific switch.
        if (super.applyStyle(view, key, value)) {
            return true;
        }

        boolean ret = true;
        switch (key.toLowerCase()) {
            case "src":
                setSrc(view, value);
                break;
            case "image-scale":
                setImageScale(view, ScaleTypeParser.parse(value));
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

}
