// Stand-in for Google Play Core's state of one asset pack, with Play's status numbers and error codes.
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;

public class AssetPackState {
    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public String name() {
        return this.name;
    }

    public int status() {
        return this.status;
    }

    public int errorCode() {
        return this.errorCode;
    }

    public long bytesDownloaded() {
        return this.bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return this.totalBytesToDownload;
    }

    /**
     * Gives only 100 or 0 in this stub, unlike Play Core, which reports the share of the pack
     * already transferred.
     */
    public int transferProgressPercentage() {
        return this.status == AssetPackStatus.COMPLETED ? 100 : 0;
    }
}
