// Stand-in for renderscript-v8's android.support.v8.renderscript.Allocation: a copy of a bitmap's
// ARGB pixels that the stand-in ScriptIntrinsicBlur reads and writes.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final int mWidth;
    final int mHeight;
    final int[] mPixels;

    private Allocation(int width, int height) {
        mWidth = width;
        mHeight = height;
        mPixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation allocation = new Allocation(b.getWidth(), b.getHeight());
        b.getPixels(allocation.mPixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return allocation;
    }

    public void copyTo(Bitmap b) {
        b.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }
}
