// Stand-in for the Unity engine's callback that hears the result of an asset-pack status query.
package com.unity3d.player;

interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
