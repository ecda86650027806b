// Stand-in for the cocos2d-x engine's activity: the engine is not part of this project.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** The engine runs this on its GL thread; with no renderer here it runs at once. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
