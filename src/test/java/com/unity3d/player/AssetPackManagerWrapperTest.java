/*
 * Drives the Unity-facing AssetPackManagerWrapper over the Play Core stub, which offers the
 * folders under a fresh temporary store named by the assetpacks.store property. Helpers create a
 * pack holding one three-byte file, request its download or query its status, and then idle the
 * main looper so that posted work and callbacks have run before results are checked. Callback
 * reports are flattened to strings such as "name status downloaded/total error", so one
 * assertEquals compares a whole sequence.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.jalsatix.ragdoll.playground.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// The wrapper is one for the whole sandbox: each test uses packs of its own names.
@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private final List<String> updates = new ArrayList<>();
    private final IAssetPackManagerDownloadStatusCallback callback = (name, status, totalBytes, bytesDownloaded, progress, errorCode) ->
            this.updates.add(name + " " + status + " " + bytesDownloaded + "/" + totalBytes + " " + errorCode);
    private IAssetPackManagerWrapper wrapper;

    @Before
    public void setUp() {
        // The property is set before each test because the stub reads it on every lookup, so each
        // test sees only its own temporary folder.
        System.setProperty("assetpacks.store", this.store.getRoot().getPath());
        this.wrapper = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void downloadReachesTheCallbackAndThePathHoldsTheFilesUntilRemoved() throws IOException {
        this.pack("download");
        assertEquals("", this.wrapper.getPackPath("download"));
        this.download("download");
        this.download("download");
        // The first request is expected to report PENDING (1), then DOWNLOADING (2) with the
        // pack's 3 bytes as the total, then COMPLETED (4) at 3/3. The repeat request on a
        // completed pack adds a single COMPLETED report.
        assertEquals(Arrays.asList("download 1 0/0 0", "download 2 0/3 0", "download 4 3/3 0", "download 4 3/3 0"), this.updates);
        File copy = new File(this.wrapper.getPackPath("download"), "data.bin");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        this.wrapper.removePack("download");
        assertFalse(copy.exists());
        // After removal the pack reads NOT_INSTALLED (8) with error 0, and its 3 bytes still count
        // because the store still offers it.
        assertEquals("3 [download] [8] [0]", this.query("download"));
    }

    @Test
    public void packNotOnOfferIsReportedAlone() throws IOException {
        this.pack("queried");
        assertEquals("3 [queried] [8] [0]", this.query("queried"));
        // When an offered pack is asked for together with one that is not offered, the result
        // holds only the absent pack, with status 0, PACK_UNAVAILABLE (-2) and a total of 0.
        assertEquals("0 [absent] [0] [-2]", this.query("queried", "absent"));
        this.download("absent");
        // The absent pack gets one report with error -2 and never reaches PENDING.
        assertEquals(Arrays.asList("absent 0 0/0 -2"), this.updates);
    }

    @Test
    public void canceledPackIsNotCopied() throws IOException {
        this.pack("canceled");
        this.wrapper.getDownloadStatus(new String[]{"canceled"}, this.callback);
        // The cancel comes before the looper idles, so the stub's posted download finds the pack
        // CANCELED (6) instead of PENDING and copies nothing; that is why the path stays empty.
        this.wrapper.cancelPacks(new String[]{"canceled"});
        this.idle();
        assertEquals(Arrays.asList("canceled 1 0/0 0", "canceled 6 0/0 0"), this.updates);
        assertEquals("", this.wrapper.getPackPath("canceled"));
    }

    @Test
    public void onlyARegisteredListenerHearsUpdates() throws IOException {
        this.pack("heard");
        this.pack("unheard");
        List<String> heard = new ArrayList<>();
        // The object returned here is the handle that unregisterStateListener takes back; once it
        // is passed back, heard gets no entries for the second pack.
        Object listener = this.wrapper.registerStateListener((name, status, totalBytes, bytesDownloaded, progress, errorCode) -> heard.add(name + " " + status));
        this.download("heard");
        this.wrapper.unregisterStateListener(listener);
        this.download("unheard");
        assertEquals(Arrays.asList("heard 1", "heard 2", "heard 4"), heard);
    }

    @Test
    public void mobileDataConfirmationGivesTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each round shows a fresh dialog, clicks one of its buttons and idles the looper, so
            // Allow and then Decline should report true and then false in that order.
            this.wrapper.showCellularDataConfirmation(activity, answers::add);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            this.idle();
        }
        assertEquals(Arrays.asList(true, false), answers);
    }

    private void pack(String name) throws IOException {
        Files.write(new File(this.store.newFolder(name), "data.bin").toPath(), new byte[]{1, 2, 3});
    }

    private void download(String name) {
        this.wrapper.getDownloadStatus(new String[]{name}, this.callback);
        this.idle();
    }

    private String query(String... names) {
        String[] result = new String[1];
        this.wrapper.queryPackStatus(names, (totalBytes, packNames, statuses, errorCodes) ->
                result[0] = totalBytes + " " + Arrays.toString(packNames) + " " + Arrays.toString(statuses) + " " + Arrays.toString(errorCodes));
        this.idle();
        return result[0];
    }

    /**
     * Stub downloads and wrapper callbacks are queued on the main looper, so nothing is reported
     * until this runs.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
