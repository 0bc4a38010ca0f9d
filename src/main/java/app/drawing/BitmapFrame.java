package app.drawing;

import android.graphics.Bitmap;

/**
 * Plain holder pairing a sample size with a bitmap; both fields are public and mutable.
 */
public class BitmapFrame {

    // variable declaration
    public int sampleSize;
    public Bitmap bitmap;

    // constructor
    public BitmapFrame(int sampleSize, Bitmap bitmap) {
        this.sampleSize = sampleSize;
        this.bitmap = bitmap;
    }
}
