/*
 * Runs as a test but prints its steps instead of asserting them. It launches the launcher activity
 * with the launch intent, fetches the URL named by the url property, and stores the token property
 * in NotificationDatabase unless it is already there. Finally it requests the packs listed in the
 * packs property through the asset-pack wrapper, printing each state update and each pack's path.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalsatix.ragdoll.playground.HttpCallback;
import com.jalsatix.ragdoll.playground.HttpFetchTask;
import com.jalsatix.ragdoll.playground.NotificationDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Plays the host's part: Android starts the launcher activity, then this does what Unity's scripts do.
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the name in the intent's component, so whichever class the
        // manifest declares as launcher is started, and asSubclass throws ClassCastException if
        // that class is not an Activity.
        Object activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
        System.out.println("launched " + activity.getClass().getName());

        new HttpFetchTask(new HttpCallback() {
            public void onSuccess(String result) {
                System.out.print("fetched " + result);
            }

            public void onFailure() {
                System.out.println("fetch failed");
            }
        }, 10).execute(System.getProperty("url")).get();
        // As in HttpFetchTaskTest, the main looper is drained after get(), so the callback's line
        // comes before the database output.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationDatabase database = new NotificationDatabase(context);
        String token = System.getProperty("token");
        // The token is inserted only when absent, so a token that is already stored adds no second
        // row to the printed count.
        if (!database.hasToken(token)) {
            database.insert(token, System.currentTimeMillis());
        }
        System.out.println("tokens " + database.numberOfRows());

        // Names are split on commas with no trimming, so any spaces stay part of a pack name.
        String[] packs = System.getProperty("packs").split(",");
        IAssetPackManagerWrapper wrapper = AssetPackManagerWrapper.getInstance(context);
        wrapper.getDownloadStatus(packs, (name, status, totalBytes, bytesDownloaded, progress, errorCode) ->
                System.out.println("pack " + name + " status " + status + " bytes " + bytesDownloaded + "/" + totalBytes + " error " + errorCode));
        // The stub posts each download to the main looper, so the paths are read only after the
        // looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        for (String pack : packs) {
            System.out.println("path " + pack + " " + wrapper.getPackPath(pack));
        }
    }
}
