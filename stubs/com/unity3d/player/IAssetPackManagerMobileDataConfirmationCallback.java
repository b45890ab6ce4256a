// Stand-in for the Unity engine's callback that hears the answer to the mobile-data confirmation.
package com.unity3d.player;

interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean confirmed);
}
