package app.drawing;

import android.graphics.Bitmap;

/**
 * Plain holder pairing an index with a bitmap; both fields are public and mutable.
 */
public class BitmapFrame {

    // variable declaration
    public int index;
    public Bitmap bitmap;

    // constructor
    public BitmapFrame(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}
