package com.syralor.birthdayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensTheHomeScreenAndAsksForStorage() throws Exception {
        Activity home = Launcher.launch();
        assertTrue(home instanceof MainActivity);
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, MainActivity.width);
        assertFalse(Utils.isPermission);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(Utils.isPermission);
    }
}
