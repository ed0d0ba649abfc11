/*
 * Stand-in for the Cocos2d-x GL view, which is not rebuilt here: no GL thread and no GL context.
 * Events queued for the GL thread run at once, in the order they are queued, on the caller's
 * thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cocos2d-x also calls setRenderer here; this stub only stores.
     */
    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }
}
