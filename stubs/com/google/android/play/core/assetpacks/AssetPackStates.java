// Stand-in for Google Play Core's states of the requested asset packs and their total size.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;
    private final long totalBytes;

    AssetPackStates(Map<String, AssetPackState> packStates, long totalBytes) {
        this.packStates = packStates;
        this.totalBytes = totalBytes;
    }

    public Map<String, AssetPackState> packStates() {
        return this.packStates;
    }

    public long totalBytes() {
        return this.totalBytes;
    }
}
