// Stand-in for the Unity engine's interface through which its player calls the asset-pack wrapper.
package com.unity3d.player;

import android.app.Activity;

interface IAssetPackManagerWrapper {
    Object registerStateListener(IAssetPackManagerDownloadStatusCallback callback);

    void unregisterStateListener(Object listener);

    String getPackPath(String packName);

    void showCellularDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    void cancelPacks(String[] packNames);

    void getDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    void removePack(String packName);
}
