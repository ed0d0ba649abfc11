/*
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain Activity that
 * remembers itself as the engine's context and gives the GL view the game asks for.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Cocos2d-x, no GL view is built here.
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
