/*
 * Checks start-up and the hot code update: files are laid out in the app's files folder before
 * launch, and the ko log lines show which copy of each library was loaded. Resources/sdVersion
 * holds the update's code version. When it is newer than the package's, libkogame.so.tmp is
 * renamed to libkogame.so and loaded from there; otherwise the libraries and pending update in the
 * folder are deleted and the packaged libraries load.
 */
package com.dalrelia.ko.m4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.raldador.ko.DefNotifyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, and the hot code update that checkPackage and loadLib make. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private File files;

    @Before
    public void filesFolder() {
        files = Game.app().getFilesDir();
    }

    private void sdVersion(String version) throws Exception {
        File update = new File(files, "Resources");
        update.mkdirs();
        Files.write(new File(update, "sdVersion").toPath(), version.getBytes(StandardCharsets.UTF_8));
    }

    private File file(String name) throws Exception {
        File file = new File(files, name);
        file.createNewFile();
        return file;
    }

    @Test
    public void launchStartsTheGame() throws Exception {
        // With no sdVersion file, an old library left in the folder is removed at launch.
        File outdated = file("libkogame.so");

        KOFor4399 game = Game.launch().get();

        assertFalse(outdated.exists());
        List<String> ko = Game.log("ko");
        assertTrue(ko.contains("load default lib -->cocos2d"));
        assertTrue(ko.contains("load default lib -->extension"));
        assertTrue(ko.contains("load default lib -->kogame"));
        int flags = game.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(Game.log("DCAgent").contains("setReportMode 2"));
        // The packaged notify table holds two entries.
        assertEquals(2, DefNotifyManager.getInstance(game)._num);
    }

    @Test
    public void newerCodeVersionLoadsTheUpdatedLibrary() throws Exception {
        sdVersion("1.2.0");
        // Loading the update needs a real library, copied from the build output.
        Files.copy(Paths.get("target/native/libkogame.so"), new File(files, "libkogame.so.tmp").toPath());

        Game.launch();

        assertTrue(new File(files, "libkogame.so").exists());
        assertFalse(new File(files, "libkogame.so.tmp").exists());
        List<String> ko = Game.log("ko");
        assertTrue(ko.contains("load update lib -->kogame"));
        // Only kogame is taken from the update; cocos2d still loads from the package.
        assertTrue(ko.contains("load default lib -->cocos2d"));
    }

    @Test
    public void codeVersionNotNewerDeletesLibrariesAndUpdates() throws Exception {
        // 1.0.3 is not newer than the package version, so the update is discarded.
        sdVersion("1.0.3");
        File library = file("libcocos2d.so");
        File update = file("libkogame.so.tmp");

        Game.launch();

        assertFalse(library.exists());
        assertFalse(update.exists());
        assertTrue(Game.log("ko").contains("load default lib -->kogame"));
    }

    @Test
    public void emptyVersionFileCountsAsNotNewer() throws Exception {
        // An empty version file counts as not newer and takes the same delete path.
        sdVersion("");
        File update = file("libkogame.so.tmp");

        Game.launch();

        assertFalse(update.exists());
    }
}
