// Stand-in for JSR-184 (M3G) written for this project: a texture; blending, wrapping and filtering are kept only.
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Transformable {
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;

    Image2D image;
    int blending = 227; // FUNC_MODULATE
    int wrapS = 241; // WRAP_REPEAT
    int wrapT = 241;
    int levelFilter = 208; // FILTER_BASE_LEVEL
    int imageFilter = FILTER_NEAREST;

    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setBlending(int func) {
        blending = func;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    void references(Vector out) {
        add(out, image);
    }
}
