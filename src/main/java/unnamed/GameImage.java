package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Wrapper around a platform Image: loading from the jar (with an optional cache by path), mutable
 * buffers, RGB images, and a CanvasGraphics renderer for drawing into mutable images.
 */
public class GameImage {
    //图片缓存
    private static Hashtable cache = new Hashtable();
    /**
     * While false, load neither reads nor fills the cache. Turning it off also empties what was
     * cached.
     */
    private static boolean cacheEnabled = true;

    private Image image;

    //可变图片的绘图引擎
    private CanvasGraphics renderer;

    public GameImage(Image image) {
        this.image = image;
    }

    //开启或关闭缓存
    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (!enabled) {
            cache.clear();
        }
    }

    public static GameImage load(String path) {
        return load(path, false);
    }

    /**
     * Loads an image from the jar; with noCache set the cache is neither read nor filled.
     * @return null when the resource cannot be read
     */
    public static GameImage load(String path, boolean noCache) {
        // The cache key is the path string as given.
        boolean cached = cacheEnabled && !noCache;
        if (cached && cache.containsKey(path)) {
            return (GameImage) cache.get(path);
        }
        GameImage img = null;
        try {
            img = new GameImage(Image.createImage(path));
        } catch (Exception e) {
            // Any failure gives null instead of an exception. Nothing is cached for that path, so
            // a later call tries the resource again.
            return null;
        }
        if (cached) {
            cache.put(path, img);
        }
        return img;
    }

    //创建可变图片
    public static GameImage create(int width, int height) {
        return new GameImage(Image.createImage(width, height));
    }

    public static GameImage createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
        return new GameImage(Image.createRGBImage(argb, width, height, processAlpha));
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(GameImage other) {
        image = other.image;
        // The old renderer was bound to the previous image's Graphics. Dropping it makes
        // getRenderer build one for the new image.
        renderer = null;
    }

    //不可变副本
    public GameImage copy() {
        // Image.createImage(Image) gives an immutable image, so the copy has no renderer.
        return new GameImage(Image.createImage(image));
    }

    /**
     * Renderer drawing into this image; only mutable images have one. Created once and kept.
     */
    public CanvasGraphics getRenderer() {
        if (renderer == null) {
            // Image.getGraphics throws IllegalStateException for an immutable image, such as one
            // from load or copy.
            renderer = new CanvasGraphics(image.getGraphics());
        }
        return renderer;
    }

    public CanvasGraphics getGraphics() {
        return getRenderer();
    }
}
