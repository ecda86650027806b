// Stand-in for the cocos2d-x engine's music player: it logs what it is asked to play.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

public class Cocos2dxMusic {

    public Cocos2dxMusic(Context context) {
    }

    public void playBackgroundMusic(String path, boolean isLoop) {
        Log.i("Cocos2dxMusic", "playBackgroundMusic " + path + " " + isLoop);
    }
}
