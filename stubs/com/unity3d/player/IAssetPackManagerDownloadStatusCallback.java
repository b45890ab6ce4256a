// Stand-in for the Unity engine's callback that hears an asset pack's status updates.
package com.unity3d.player;

interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String packName, int status, long totalBytes, long bytesDownloaded, int transferProgress, int errorCode);
}
