/*
 * Checks FileUtils against a running GPlayActivity: the directory getters match the activity's
 * own, free space is positive, and asset lookup tells a present name from a missing one. listFiles
 * gives each entry's path followed by a line separator, an empty string for an empty folder, and
 * null for a plain file or a missing path.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void dirsSpaceAssetsAndListingOfTheRunningApp() throws Exception {
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
        assertEquals(activity.getFilesDir().getAbsolutePath(), FileUtils.getFilesDir());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), FileUtils.getExternalFilesDir());
        assertTrue(FileUtils.getFreeSpace(FileUtils.getFilesDir()) > 0);
        // The first name must be among the app's assets and the second must not.
        assertTrue(FileUtils.uncompressedAssetExists("cfg448.bin"));
        assertFalse(FileUtils.uncompressedAssetExists("missing.bin"));

        File dir = new File(activity.getFilesDir(), "saves");
        assertTrue(dir.mkdir());
        assertEquals("", FileUtils.listFiles(dir.getPath()));
        File a = new File(dir, "a.sav"), b = new File(dir, "b.sav");
        assertTrue(a.createNewFile() && b.createNewFile());
        String sep = System.lineSeparator();
        String listing = FileUtils.listFiles(dir.getPath());
        // Every path is followed by the separator, the last one too, so the listing ends with it.
        assertTrue(listing.endsWith(sep));
        // Compared as sets so the test does not depend on the order of the listing.
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())), new HashSet<>(Arrays.asList(listing.split(sep))));
    }

    @Test
    public void listingOfAPathThatIsNoFolderIsNull() throws Exception {
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "plain.txt");
        assertTrue(file.createNewFile());
        assertNull(FileUtils.listFiles(file.getPath()));
        assertNull(FileUtils.listFiles(new File(activity.getFilesDir(), "missing").getPath()));
    }
}
