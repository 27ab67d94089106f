package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app starts from its launcher activity against the stand-in server and shows its default tab.
 * Also the README's start command: -Dsignin.user=USER -Dsignin.password=PASSWORD sign in through My Profile,
 * -Dnav=PATH opens that screen; the texts and a PNG go to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsDefaultTab() throws Exception {
        Screen screen = Screen.start().settle();
        assertEquals("Home", screen.activity.getTitle().toString());
        assertTrue(screen.texts().contains("Explore the Fair"));
        // Sign-in and navigation run only when their properties are set, so a plain run only
        // checks the start.
        String user = System.getProperty("signin.user", "");
        if (!user.isEmpty()) screen.signIn(user, System.getProperty("signin.password", ""));
        String nav = System.getProperty("nav", "");
        if (!nav.isEmpty()) screen.open(nav);
        // FileOutputStream does not create directories, so target/ must exist under the working
        // directory.
        screen.write(new File("target/screen.txt"), new File("target/screen.png"));
    }
}
