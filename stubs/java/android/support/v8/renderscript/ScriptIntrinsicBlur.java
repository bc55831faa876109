// Stand-in for renderscript-v8's android.support.v8.renderscript.ScriptIntrinsicBlur: a real
// Gaussian blur in plain Java, one horizontal and one vertical pass over each ARGB channel, with
// the edge pixels repeated.
package android.support.v8.renderscript;

/**
 * forEach does the blur at once on the calling thread, and create ignores its Element, whereas the
 * real class throws for an element other than U8 or U8_4.
 */
public class ScriptIntrinsicBlur {
    private float mRadius = 5f;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius is kept, whereas the real setRadius throws for one that is not above 0 and at
     * most 25.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void forEach(Allocation output) {
        int w = mInput.mWidth;
        int h = mInput.mHeight;
        float[] kernel = kernel(mRadius);
        int[] rowPass = new int[w * h];
        pass(mInput.mPixels, rowPass, w, h, kernel, 1, w);
        pass(rowPass, output.mPixels, h, w, kernel, w, 1);
    }

    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    /** Blurs along lines of length n (step apart), count lines (lineStep apart). */
    private static void pass(int[] in, int[] out, int n, int count, float[] k, int step, int lineStep) {
        int r = k.length / 2;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int j = -r; j <= r; j++) {
                    int p = in[base + Math.min(n - 1, Math.max(0, i + j)) * step];
                    float weight = k[j + r];
                    a += weight * (p >>> 24);
                    red += weight * ((p >> 16) & 0xff);
                    g += weight * ((p >> 8) & 0xff);
                    b += weight * (p & 0xff);
                }
                out[base + i * step] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
