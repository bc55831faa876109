// Stand-in for renderscript-v8's android.support.v8.renderscript.RenderScript: the context the
// other stand-ins take; all work is done in plain Java on the calling thread.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native to free here. */
    public void destroy() {
    }
}
