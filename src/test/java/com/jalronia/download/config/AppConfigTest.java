/*
 * Checks AppConfig against the SharedPreferences store that SpUtils opens under the name Config
 * before each test: the two agreement flags, the download path, and the counts saved for the next
 * start. The tests mix writes through SpUtils with reads through AppConfig, and the other way
 * round, so the key names law, privacy, downloadPath, offlineStart and normalUserAddTaskCount are
 * held fixed here.
 */
package com.jalronia.download.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalronia.download.util.SpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void openSettings() {
        // Opening SpUtils on the application before each test makes AppConfig and the assertions
        // use the same store.
        SpUtils.init(RuntimeEnvironment.getApplication(), "Config");
    }

    @Test
    public void agreementsStoredUnderLawAndPrivacyGateTheApp() {
        // MainActivity's agreement dialog writes the keys itself
        SpUtils.put("law", true);
        SpUtils.put("privacy", false);
        // With law true but privacy false, isInitialized stays false, so both flags are needed.
        assertFalse(AppConfig.isInitialized());
        AppConfig.setPrivacyAccepted(true);
        assertTrue(AppConfig.isInitialized());
        assertEquals(true, SpUtils.get("privacy", false));
    }

    @Test
    public void downloadPathPersistsAndTheFoldersFollowIt() throws Exception {
        File dir = folder.newFolder("downloads");
        assertTrue(AppConfig.setDownloadPath(dir.getPath()));
        // The stored path gains a trailing slash, so for example /tmp/x/downloads becomes
        // /tmp/x/downloads/, and the same value is persisted.
        assertEquals(dir.getPath() + "/", AppConfig.getDownloadPath());
        assertEquals(dir.getPath() + "/", SpUtils.get("downloadPath", ""));
        assertTrue(AppConfig.torrentDir.startsWith(AppConfig.downloadDir));
        // An empty path is refused and leaves downloadDir as it was set before.
        assertFalse(AppConfig.setDownloadPath(""));
        assertEquals(dir.getPath() + "/", AppConfig.downloadDir);
    }

    @Test
    public void serverCountsAreKeptForTheNextStart() {
        AppConfig.offlineStart = true;
        AppConfig.normalUserAddTaskCount = 7;
        AppConfig.save(false);
        assertTrue(AppConfig.isReady());
        assertEquals(true, SpUtils.get("offlineStart", false));
        assertEquals(7, SpUtils.get("normalUserAddTaskCount", 0));
    }
}
