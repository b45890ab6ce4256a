// Stand-in for Google Play's asset-pack service: serves the sub-folders of the folder that the system
// property assetpacks.store names, copying a fetched pack to <files dir>/assetpacks/<name>/assets.
package com.google.android.play.core.assetpacks;

import static com.google.android.play.core.assetpacks.model.AssetPackErrorCode.*;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Map<String, Integer> statuses = new HashMap<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        this.listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        this.listeners.remove(listener);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Task<AssetPackStates> task = new Task<>();
        Map<String, AssetPackState> states = new HashMap<>();
        long totalBytes = 0;
        for (String name : packNames) {
            File pack = this.offered(name);
            if (pack == null) {
                task.complete(null, new RuntimeExecutionException("Asset pack " + name + " is not available", PACK_UNAVAILABLE));
                return task;
            }
            long size = size(pack);
            int status = this.status(name);
            states.put(name, new AssetPackState(name, status, 0, status == COMPLETED ? size : 0, size));
            totalBytes += size;
        }
        task.complete(new AssetPackStates(states, totalBytes), null);
        return task;
    }

    /**
     * Returns nothing in this stub, unlike Play Core, whose fetch returns a Task of the packs'
     * states.
     */
    public void fetch(List<String> packNames) {
        for (String name : packNames) {
            this.update(name, PENDING, 0, 0, 0);
            this.handler.post(() -> this.download(name));
        }
    }

    /**
     * Returns nothing in this stub, unlike Play Core, whose cancel returns the packs' states.
     */
    public void cancel(List<String> packNames) {
        for (String name : packNames) {
            if (this.status(name) == PENDING) {
                this.update(name, CANCELED, 0, 0, 0);
            }
        }
    }

    public AssetPackLocation getPackLocation(String packName) {
        return this.status(packName) == COMPLETED ? new AssetPackLocation(this.assets(packName).getPath()) : null;
    }

    /**
     * Returns nothing in this stub, unlike Play Core, whose removePack returns a Task.
     */
    public void removePack(String packName) {
        delete(this.assets(packName).getParentFile());
        this.statuses.remove(packName);
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the asset packs over mobile data?")
                .setPositiveButton("Allow", (dialog, which) -> task.complete(Activity.RESULT_OK, null))
                .setNegativeButton("Decline", (dialog, which) -> task.complete(Activity.RESULT_CANCELED, null))
                .show();
        return task;
    }

    private void download(String name) {
        if (this.status(name) != PENDING) {
            return;
        }
        File pack = this.offered(name);
        if (pack == null) {
            this.update(name, FAILED, PACK_UNAVAILABLE, 0, 0);
            return;
        }
        long size = size(pack);
        this.update(name, DOWNLOADING, 0, 0, size);
        try {
            copy(pack, this.assets(name));
            this.update(name, COMPLETED, 0, size, size);
        } catch (IOException e) {
            this.update(name, FAILED, INTERNAL_ERROR, 0, size);
        }
    }

    private void update(String name, int status, int errorCode, long bytesDownloaded, long totalBytes) {
        this.statuses.put(name, status);
        AssetPackState state = new AssetPackState(name, status, errorCode, bytesDownloaded, totalBytes);
        for (AssetPackStateUpdateListener listener : new ArrayList<>(this.listeners)) {
            listener.onStateUpdate(state);
        }
    }

    private int status(String name) {
        return this.statuses.getOrDefault(name, NOT_INSTALLED);
    }

    private File offered(String name) {
        String store = System.getProperty("assetpacks.store");
        if (store == null) {
            return null;
        }
        File pack = new File(store, name);
        return pack.isDirectory() ? pack : null;
    }

    private File assets(String name) {
        return new File(this.context.getFilesDir(), "assetpacks/" + name + "/assets");
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long bytes = 0;
        for (File child : children) {
            bytes += size(child);
        }
        return bytes;
    }

    private static void copy(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        to.mkdirs();
        for (File child : children) {
            copy(child, new File(to, child.getName()));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
