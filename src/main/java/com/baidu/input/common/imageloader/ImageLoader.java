package com.baidu.input.common.imageloader;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.transform.RoundedCornersTransformation;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.Scheme;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads images into views: "file://" paths, "drawable://" resource ids, "assets://" and
 * "content://" entries, and "http(s)://" addresses, which are downloaded once into the cache
 * directory. Decoding runs off the main thread; the result is shown on it.
 */
public final class ImageLoader {
    private static final String DISK_DIR = "image_cache";
    private static final String ANDROID_ASSET = "file:///android_asset/";
    private static final int CROSS_FADE_MS = 300;
    private static final ExecutorService NORMAL_EXECUTOR = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static OkHttpClient client;

    private final Context context;
    private ImageOption option;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader getInstance(Context context) {
        return with(context);
    }

    public ImageLoader apply(ImageOption option) {
        this.option = option;
        return this;
    }

    public ImageRequest load(String uri) {
        return new ImageRequest(this, uri).apply(option);
    }

    public ImageRequest load(int resId) {
        return load(Scheme.DRAWABLE.wrap(String.valueOf(resId)));
    }

    /**
     * Starts a request with its thumbnail; the image to show comes with load.
     */
    public ImageRequest thumbnail(ImageRequest thumbnail) {
        return new ImageRequest(this, null).apply(option).thumbnail(thumbnail);
    }

    public String fromPath(String path) {
        return Scheme.FILE.wrap(path);
    }

    public static void clearMemory(Context context) {
        MEMORY.evictAll();
    }

    public static void clearCache(Context context) {
        MEMORY.evictAll();
        FileUtils.delete(new File(context.getCacheDir(), DISK_DIR));
    }

    public static void clear(Context context) {
        clearCache(context);
    }

    public static void release(Context context) {
        clearMemory(context);
    }

    public static void releaseResources(Context context) {
        clearMemory(context);
    }

    public static void trimMemory(Context context, int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            MEMORY.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            MEMORY.trimToSize(MEMORY.maxSize() / 2);
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * The local file of the uri: the file itself for "file://", else the download in the cache
     * directory. Null when the uri names no file or the download fails.
     */
    File fetchFile(String uri, ImageOption opt) throws IOException {
        Scheme scheme = Scheme.ofUri(uri);
        if (scheme == Scheme.FILE) {
            return new File(Scheme.FILE.stripScheme(uri));
        }
        if (scheme == Scheme.UNKNOWN && uri.startsWith("/")) {
            return new File(uri);
        }
        if (scheme != Scheme.HTTP && scheme != Scheme.HTTPS) {
            return null;
        }
        String name = Integer.toHexString(uri.hashCode()) + "_" + uri.length();
        if (opt != null && opt.cacheKey != null) {
            name += "_" + Integer.toHexString(opt.cacheKey.hashCode());
        }
        File file = new File(new File(context.getCacheDir(), DISK_DIR), name);
        if (opt != null && opt.cacheOnDisk && file.isFile()) {
            return file;
        }
        Request.Builder request = new Request.Builder().url(uri);
        if (opt != null) {
            for (Map.Entry<String, String> header : opt.headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        try (Response response = client().newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
            try (InputStream in = body.byteStream(); OutputStream out = FileUtils.openOutputStream(tmp, false)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return FileUtils.renameFile(tmp, file) ? file : null;
        }
    }

    Bitmap decode(String uri, ImageOption opt, RoundedCornersTransformation transformation) throws IOException {
        String key = transformation == null ? uri : uri + "#" + transformation.key();
        if (opt != null && opt.cacheKey != null) {
            key += "@" + opt.cacheKey;
        }
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            return cached;
        }
        Bitmap bitmap;
        if (uri.startsWith(ANDROID_ASSET)) {
            uri = Scheme.ASSETS.wrap(uri.substring(ANDROID_ASSET.length()));
        }
        Scheme scheme = Scheme.ofUri(uri);
        if (scheme == Scheme.DRAWABLE) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(Scheme.DRAWABLE.stripScheme(uri)));
        } else if (scheme == Scheme.ASSETS || scheme == Scheme.CONTENT) {
            try (InputStream in = scheme == Scheme.ASSETS
                    ? context.getAssets().open(Scheme.ASSETS.stripScheme(uri))
                    : context.getContentResolver().openInputStream(android.net.Uri.parse(uri))) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            }
        } else {
            File file = fetchFile(uri, opt);
            bitmap = file == null || !file.isFile() ? null : BitmapFactory.decodeFile(file.getPath());
        }
        if (bitmap != null && transformation != null) {
            bitmap = transformation.transform(bitmap);
        }
        if (bitmap != null && (opt == null || opt.cacheInMemory)) {
            MEMORY.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The uri decoded as an animation (a GIF plays), or null where the platform has no animated
     * decoder or the uri names no local source.
     */
    Drawable decodeAnimated(String uri, ImageOption opt) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        ImageDecoder.Source source;
        Scheme scheme = Scheme.ofUri(uri);
        if (scheme == Scheme.DRAWABLE) {
            source = ImageDecoder.createSource(context.getResources(),
                    Integer.parseInt(Scheme.DRAWABLE.stripScheme(uri)));
        } else if (scheme == Scheme.ASSETS) {
            source = ImageDecoder.createSource(context.getAssets(), Scheme.ASSETS.stripScheme(uri));
        } else if (scheme == Scheme.CONTENT) {
            source = ImageDecoder.createSource(context.getContentResolver(), android.net.Uri.parse(uri));
        } else {
            File file = fetchFile(uri, opt);
            if (file == null || !file.isFile()) {
                return null;
            }
            source = ImageDecoder.createSource(file);
        }
        return ImageDecoder.decodeDrawable(source);
    }

    Drawable drawable(int resId) {
        return resId == 0 ? null : context.getResources().getDrawable(resId, null);
    }

    Drawable drawable(Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    static ExecutorService executor(ImageOption opt) {
        return opt != null && opt.priority == Priority.IMMEDIATE ? RxUtils.io() : NORMAL_EXECUTOR;
    }

    /**
     * One image to load: set its options and listener, then start it with into, intoTarget,
     * intoBackground or download.
     */
    public static final class ImageRequest {
        private final ImageLoader loader;
        private final String uri;
        private ImageOption option;
        private ImageLoadListener listener;
        private ImageRequest thumbnail;
        private RoundedCornersTransformation transformation;

        ImageRequest(ImageLoader loader, String uri) {
            this.loader = loader;
            this.uri = uri;
        }

        public ImageRequest apply(ImageOption option) {
            this.option = option;
            return this;
        }

        public ImageRequest options(ImageOption option) {
            return apply(option);
        }

        public ImageRequest option(ImageOption option) {
            return apply(option);
        }

        public ImageRequest setOption(ImageOption option) {
            return apply(option);
        }

        public ImageRequest load(String uri) {
            return new ImageRequest(loader, uri).apply(option).transform(transformation).listener(listener)
                    .thumbnail(thumbnail);
        }

        public ImageRequest listener(ImageLoadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Shown in the target until the image itself is ready.
         */
        public ImageRequest thumbnail(ImageRequest thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public ImageRequest transform(RoundedCornersTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public LoadTask into(final ImageView view) {
            final boolean fade = option != null && option.crossFade;
            return start(new Target() {
                @Override
                public void show(Drawable drawable, ImageView.ScaleType scaleType) {
                    if (scaleType != null) {
                        view.setScaleType(scaleType);
                    }
                    Drawable previous = view.getDrawable();
                    if (fade && previous != null && !(drawable instanceof Animatable)) {
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{previous, drawable});
                        transition.setCrossFadeEnabled(true);
                        view.setImageDrawable(transition);
                        transition.startTransition(CROSS_FADE_MS);
                    } else {
                        view.setImageDrawable(drawable);
                    }
                }
            });
        }

        public LoadTask intoTarget(final ImeView view) {
            return start((drawable, scaleType) -> view.setImage(drawable));
        }

        public LoadTask intoBackground(final View view) {
            return start((drawable, scaleType) -> view.setBackground(drawable));
        }

        /**
         * Loads without a view; only the listener hears of the result.
         */
        public LoadTask setListener(ImageLoadListener listener) {
            this.listener = listener;
            return start(null);
        }

        private LoadTask start(final Target target) {
            final LoadTask task = new LoadTask();
            final ImageOption opt = option;
            if (target != null && opt != null && opt.placeholder != 0) {
                target.show(loader.drawable(opt.placeholder), opt.placeholderScaleType);
            }
            if (thumbnail != null && target != null) {
                final ImageRequest thumb = thumbnail;
                executor(thumb.option).execute(() -> {
                    Bitmap bitmap = thumb.decodeQuietly();
                    RxUtils.mainExecutor().execute(() -> {
                        if (bitmap != null && !task.isCancelled() && !task.isFinished()) {
                            target.show(loader.drawable(bitmap), opt == null ? null : opt.scaleType);
                        }
                    });
                });
            }
            executor(opt).execute(() -> {
                final Drawable animated = opt != null && opt.asGif ? decodeAnimatedQuietly() : null;
                final Bitmap decoded = animated == null ? decodeQuietly() : null;
                final Bitmap bitmap = decoded == null && animated == null && opt != null && opt.fallbackPath != null
                        ? BitmapFactory.decodeFile(opt.fallbackPath) : decoded;
                RxUtils.mainExecutor().execute(() -> {
                    task.finish();
                    if (task.isCancelled()) {
                        return;
                    }
                    if (animated != null || bitmap != null) {
                        Drawable drawable = animated != null ? animated : loader.drawable(bitmap);
                        if (drawable instanceof Animatable) {
                            ((Animatable) drawable).start();
                        }
                        if (target != null) {
                            target.show(drawable, opt == null ? null : opt.scaleType);
                        }
                        if (listener != null) {
                            listener.onLoadSuccess(drawable);
                        }
                    } else {
                        Drawable error = opt == null ? null : loader.drawable(opt.error);
                        if (target != null && error != null) {
                            target.show(error, opt.errorScaleType);
                        }
                        if (listener != null) {
                            listener.onLoadFailed(error);
                        }
                    }
                });
            });
            return task;
        }

        private Drawable decodeAnimatedQuietly() {
            if (uri == null) {
                return null;
            }
            try {
                return loader.decodeAnimated(uri, option);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        private Bitmap decodeQuietly() {
            if (uri == null) {
                return null;
            }
            try {
                return loader.decode(uri, option, transformation);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /**
         * Fetches the image into a local file and reports the file.
         */
        public LoadTask download(final ImageDownloadListener downloadListener) {
            final LoadTask task = new LoadTask();
            executor(option).execute(() -> {
                File file;
                try {
                    file = uri == null ? null : loader.fetchFile(uri, option);
                } catch (IOException | RuntimeException e) {
                    file = null;
                }
                final File result = file != null && file.isFile() ? file : null;
                RxUtils.mainExecutor().execute(() -> {
                    if (task.isCancelled() || downloadListener == null) {
                        return;
                    }
                    if (result != null) {
                        downloadListener.onDownloaded(result, ImageType.IMAGE);
                    } else {
                        downloadListener.onFailed();
                    }
                });
            });
            return task;
        }

        public LoadTask setDownloadListener(ImageDownloadListener downloadListener) {
            return download(downloadListener);
        }

        private interface Target {
            void show(Drawable drawable, ImageView.ScaleType scaleType);
        }
    }
}
