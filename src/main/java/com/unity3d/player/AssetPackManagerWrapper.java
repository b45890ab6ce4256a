/*
 * Adapts the Play Core asset-pack manager to the IAssetPackManagerWrapper callbacks and posts
 * every callback onto a Looper through a Handler. One instance, created by getInstance, owns the
 * manager. getDownloadStatus queries each pack separately and reports packs that are finished or
 * failing at once. It hands packs that are not yet final to fetchPack, which starts the download
 * and routes progress to one shared StateUpdateListener. That listener tracks pending pack names
 * and unregisters itself once every one of them reaches COMPLETED, FAILED or UNKNOWN.
 * queryPackStatus reports all requested packs in one callback, and registerStateListener attaches
 * a caller-held listener separate from the shared one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements IAssetPackManagerWrapper {
    /**
     * The single instance: the constructor refuses to run while it is set, and fetchPack and
     * onPackStateChanged both lock on it.
     */
    private static AssetPackManagerWrapper instance;
    /**
     * Shared listener for downloads started by fetchPack; it is null whenever no such pack is
     * pending.
     */
    private StateUpdateListener stateListener;
    private AssetPackManager assetPackManager;
    /**
     * Names passed to fetchPack that have not yet reached a final status; accessed only while
     * holding the lock on instance.
     */
    private HashSet<String> pendingPackNames;

    private AssetPackManagerWrapper(Context context) {
        // getInstance, the only caller, constructs only while instance is null, so this throws
        // only if that path is bypassed.
        if (instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }
        assetPackManager = AssetPackManagerFactory.getInstance(context);
        pendingPackNames = new HashSet<>();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static IAssetPackManagerWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManagerWrapper(context);
        }
        return instance;
    }

    private void fetchPack(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
        // Holding the singleton's lock keeps the listener check-and-set and pendingPackNames
        // consistent with onPackStateChanged, which takes the same lock before editing them.
        synchronized (instance) {
            // The first pending fetch registers a new listener bound to the given looper. Later
            // fetches only add their callback, so their updates are posted on the first fetch's
            // looper until the listener is cleared.
            if (stateListener == null) {
                StateUpdateListener listener = new StateUpdateListener(callback, looper);
                assetPackManager.registerListener(listener);
                stateListener = listener;
            } else {
                stateListener.addCallback(callback);
            }
            // Recorded before fetch is issued so the final-status bookkeeping knows the pack;
            // fetching the same name twice keeps one entry in the set.
            pendingPackNames.add(packName);
            assetPackManager.fetch(Collections.singletonList(packName));
        }
    }

    @Override
    public final Object registerStateListener(IAssetPackManagerDownloadStatusCallback callback) {
        // Updates go to the Looper of the calling thread. The returned object is the handle for
        // unregisterStateListener and is independent of the shared fetchPack listener.
        StateUpdateListener listener = new StateUpdateListener(callback);
        assetPackManager.registerListener(listener);
        return listener;
    }

    @Override
    public final String getPackPath(String packName) {
        AssetPackLocation location = assetPackManager.getPackLocation(packName);
        // Returns an empty string rather than null when the manager reports no location for the
        // pack.
        return location == null ? "" : location.assetsPath();
    }

    @Override
    public final void showCellularDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
        // The dialog's result code arrives only through the success listener, so a task that fails
        // invokes no callback.
        assetPackManager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataConfirmationListener(callback));
    }

    @Override
    public final void unregisterStateListener(Object listener) {
        // Objects that were not produced by this class are ignored.
        if (listener instanceof StateUpdateListener) {
            assetPackManager.unregisterListener((StateUpdateListener) listener);
        }
    }

    @Override
    public final void cancelPacks(String[] packNames) {
        assetPackManager.cancel(Arrays.asList(packNames));
    }

    @Override
    public final void getDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
        // One query per pack gives each name its own DownloadStatusListener, so a failed query for
        // one pack does not suppress reports for the others.
        for (String packName : packNames) {
            assetPackManager.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new DownloadStatusListener(callback, packName));
        }
    }

    @Override
    public final void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
        // All names go into a single query and come back in a single callback.
        assetPackManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new StatusQueryListener(callback, packNames));
    }

    @Override
    public final void removePack(String packName) {
        assetPackManager.removePack(packName);
    }

    private final class StateUpdateListener implements AssetPackStateUpdateListener {
        /**
         * A HashSet, so adding the same callback twice still notifies it only once per update.
         */
        private HashSet<IAssetPackManagerDownloadStatusCallback> callbacks;
        /**
         * Every update from this listener is delivered on this Looper.
         */
        private Looper looper;

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback) {
            this(callback, Looper.myLooper());
        }

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
            this.callbacks = new HashSet<>();
            this.callbacks.add(callback);
            this.looper = looper;
        }

        private static Set<IAssetPackManagerDownloadStatusCallback> snapshot(HashSet<IAssetPackManagerDownloadStatusCallback> set) {
            // The copy lets the posted runnable iterate a fixed set even if addCallback runs
            // before the runnable does.
            return (Set<IAssetPackManagerDownloadStatusCallback>) set.clone();
        }

        private synchronized void onPackStateChanged(AssetPackState state) {
            // Every StateUpdateListener runs this, including those from registerStateListener, and
            // it acts on the shared stateListener field. A final status removes the pack from
            // pending; once none remain the shared listener is unregistered and cleared, so the
            // next fetchPack registers a fresh one with its own looper.
            if (state.status() == AssetPackStatus.COMPLETED || state.status() == AssetPackStatus.FAILED || state.status() == AssetPackStatus.UNKNOWN) {
                synchronized (AssetPackManagerWrapper.instance) {
                    AssetPackManagerWrapper.this.pendingPackNames.remove(state.name());
                    if (AssetPackManagerWrapper.this.pendingPackNames.isEmpty()) {
                        unregisterStateListener(AssetPackManagerWrapper.this.stateListener);
                        AssetPackManagerWrapper.this.stateListener = null;
                    }
                }
            }
            if (this.callbacks.size() != 0) {
                // The state's fields are copied out now and delivered later on this listener's
                // looper to a snapshot of the callbacks.
                new Handler(this.looper).post(new StatusUpdateRunnable(snapshot(this.callbacks), state.name(), state.status(), state.totalBytesToDownload(), state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
            }
        }

        public final void onStateUpdate(AssetPackState state) {
            onPackStateChanged(state);
        }

        public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback) {
            this.callbacks.add(callback);
        }
    }

    /**
     * Carries one pack's status, byte counts, percent and error code, and delivers them to each
     * callback in its set when run on the target looper.
     */
    private static final class StatusUpdateRunnable implements Runnable {
        private Set<IAssetPackManagerDownloadStatusCallback> callbacks;
        private String packName;
        private int status;
        private long bytesToDownload;
        private long bytesDownloaded;
        private int transferProgressPercent;
        private int errorCode;

        StatusUpdateRunnable(Set<IAssetPackManagerDownloadStatusCallback> callbacks, String packName, int status, long bytesToDownload, long bytesDownloaded, int transferProgressPercent, int errorCode) {
            this.callbacks = callbacks;
            this.packName = packName;
            this.status = status;
            this.bytesToDownload = bytesToDownload;
            this.bytesDownloaded = bytesDownloaded;
            this.transferProgressPercent = transferProgressPercent;
            this.errorCode = errorCode;
        }

        @Override
        public final void run() {
            for (IAssetPackManagerDownloadStatusCallback callback : this.callbacks) {
                callback.onStatusUpdate(this.packName, this.status, this.bytesToDownload, this.bytesDownloaded, this.transferProgressPercent, this.errorCode);
            }
        }
    }

    private static final class MobileDataConfirmationListener implements OnSuccessListener<Integer> {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper;

        public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback) {
            this.callback = callback;
            // The result is posted to the Looper of the thread that called
            // showCellularDataConfirmation.
            this.looper = Looper.myLooper();
        }

        private void notifyResult(Integer resultCode) {
            if (this.callback != null) {
                // Only RESULT_OK counts as confirmed; any other code, such as RESULT_CANCELED, is
                // reported as false.
                new Handler(this.looper).post(new ConfirmationRunnable(this.callback, resultCode == Activity.RESULT_OK));
            }
        }

        private static final class ConfirmationRunnable implements Runnable {
            private IAssetPackManagerMobileDataConfirmationCallback callback;
            private boolean confirmed;

            ConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean confirmed) {
                this.callback = callback;
                this.confirmed = confirmed;
            }

            @Override
            public final void run() {
                this.callback.onMobileDataConfirmationResult(this.confirmed);
            }
        }

        public final void onSuccess(Integer resultCode) {
            notifyResult(resultCode);
        }
    }

    private static final class StatusQueryListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerStatusQueryCallback callback;
        private Looper looper;
        private String[] packNames;

        public StatusQueryListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames) {
            this.callback = callback;
            // The query result is posted back to the Looper of the thread that called
            // queryPackStatus.
            this.looper = Looper.myLooper();
            this.packNames = packNames;
        }

        private static final class StatusQueryRunnable implements Runnable {
            private IAssetPackManagerStatusQueryCallback callback;
            private long totalBytes;
            private String[] packNames;
            private int[] statuses;
            private int[] errorCodes;

            StatusQueryRunnable(IAssetPackManagerStatusQueryCallback callback, long totalBytes, String[] packNames, int[] statuses, int[] errorCodes) {
                this.callback = callback;
                this.totalBytes = totalBytes;
                this.packNames = packNames;
                this.statuses = statuses;
                this.errorCodes = errorCodes;
            }

            @Override
            public final void run() {
                this.callback.onStatusResult(this.totalBytes, this.packNames, this.statuses, this.errorCodes);
            }
        }

        public final void onComplete(Task<AssetPackStates> task) {
            // Without a callback there is nothing to notify, so the result is dropped.
            if (this.callback == null) {
                return;
            }
            AssetPackStates states;
            try {
                states = task.getResult();
            } catch (RuntimeExecutionException exception) {
                // On failure each requested name is checked as a substring of the message, and the
                // first match gets a single-pack UNKNOWN report while the other packs get none.
                // For example, with names {"map","maps"} and a message mentioning maps, "map"
                // matches first and is the one reported.
                String error = exception.getMessage();
                for (String packName : this.packNames) {
                    if (error.contains(packName)) {
                        new Handler(this.looper).post(new StatusQueryRunnable(this.callback, 0, new String[]{packName}, new int[]{AssetPackStatus.UNKNOWN}, new int[]{exception.getErrorCode()}));
                        return;
                    }
                }
                // If no name appears in the message, every requested pack is reported UNKNOWN with
                // the exception's error code and zero total bytes.
                int[] statuses = new int[this.packNames.length];
                int[] errorCodes = new int[this.packNames.length];
                for (int index = 0; index < this.packNames.length; index++) {
                    statuses[index] = AssetPackStatus.UNKNOWN;
                    errorCodes[index] = exception.getErrorCode();
                }
                new Handler(this.looper).post(new StatusQueryRunnable(this.callback, 0, this.packNames, statuses, errorCodes));
                return;
            }
            // On success, whatever packs the result map holds are reported in its iteration order
            // with the combined total bytes; names, statuses and errorCodes stay index-aligned.
            Map<String, AssetPackState> packStates = states.packStates();
            String[] names = new String[packStates.size()];
            int[] statuses = new int[packStates.size()];
            int[] errorCodes = new int[packStates.size()];
            int index = 0;
            for (AssetPackState state : packStates.values()) {
                names[index] = state.name();
                statuses[index] = state.status();
                errorCodes[index] = state.errorCode();
                index++;
            }
            new Handler(this.looper).post(new StatusQueryRunnable(this.callback, states.totalBytes(), names, statuses, errorCodes));
        }
    }

    private static final class DownloadStatusListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback callback, String packName) {
            this.callback = callback;
            // Immediate results and the looper later handed to fetchPack both come from the thread
            // that called getDownloadStatus.
            this.looper = Looper.myLooper();
            this.packName = packName;
        }

        private void postStatus(String packName, int status, int errorCode, long totalBytes) {
            // A completed pack is reported as fully downloaded and anything else as 0 bytes, with
            // progress percent fixed at 0; for example, COMPLETED with 5000 total bytes gives 5000
            // of 5000.
            long bytesDownloaded = status == AssetPackStatus.COMPLETED ? totalBytes : 0L;
            new Handler(this.looper).post(new StatusUpdateRunnable(Collections.singleton(this.callback), packName, status, totalBytes, bytesDownloaded, 0, errorCode));
        }

        public final void onComplete(Task<AssetPackStates> task) {
            AssetPackStates states;
            try {
                states = task.getResult();
            } catch (RuntimeExecutionException exception) {
                // A failed query reports this listener's own pack as UNKNOWN with the task's error
                // code and zero bytes.
                postStatus(this.packName, AssetPackStatus.UNKNOWN, exception.getErrorCode(), 0L);
                return;
            }
            Map<String, AssetPackState> statesMap = states.packStates();
            // An empty result posts nothing, so the callback hears nothing about this pack.
            if (statesMap.size() == 0) {
                return;
            }
            for (AssetPackState state : statesMap.values()) {
                // A pack with no error and a non-final status, such as NOT_INSTALLED or
                // DOWNLOADING, goes to fetchPack, and its later progress arrives through the
                // shared listener. Any other state is reported once here with the query's total
                // bytes.
                if (state.errorCode() == AssetPackErrorCode.NO_ERROR && state.status() != AssetPackStatus.COMPLETED && state.status() != AssetPackStatus.FAILED && state.status() != AssetPackStatus.UNKNOWN) {
                    AssetPackManagerWrapper.instance.fetchPack(state.name(), this.callback, this.looper);
                } else {
                    postStatus(state.name(), state.status(), state.errorCode(), states.totalBytes());
                }
            }
        }
    }
}
