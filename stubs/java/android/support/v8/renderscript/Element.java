// Stand-in for renderscript-v8's android.support.v8.renderscript.Element: only U8_4, the 4-byte
// ARGB pixel that the stand-in Allocation holds.
package android.support.v8.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
