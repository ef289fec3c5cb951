/*
 * Receives update-check and download callbacks as a subclass of the MSDK auto-update observer.
 * Only the update check reaches the game: OnCheckNeedUpdateInfo builds a readable status text and
 * echoes it through MainActivity.UnityEcho. It then sends one number to BscPlugin.PluginManager:
 * the update method on success, or the result code on failure. The download progress and state
 * callbacks only write to the MSDK Logger.
 */
package com.tencent.tmgp.bnsm;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.tools.Logger;
import com.unity3d.player.UnityPlayer;

class SaveUpdateObserver extends WGSaveUpdateObserver {

    @Override
    public void OnCheckNeedUpdateInfo(long newApkSize, String newFeature,
            long patchSize, int resultCode, String updateDownloadUrl,
            int updateMethod) {

        Logger.d("called");
           String logInfo = "";

        // Result codes 0, 1 and 2 have texts; any other code leaves logInfo empty and takes the
        // failure branch below.
        switch (resultCode) {
        case 0:
            logInfo = "Check success!";
            break;
        case 1:
            logInfo = "CheckNeedUpdate FAILURE!";
            break;
        case 2:
            logInfo = "Response is null!";
            break;
        default:
            break;
        }

        // On success Unity receives updateMethod as a string: for example, 2 sends "2" to
        // WGCheckNeedUpdateOk and logs "Check success!Save update package is available.", with no
        // space added. Otherwise resultCode goes to WGCheckNeedUpdateFail.
        if (resultCode == 0) {
            switch (updateMethod) {
            case 0:
                logInfo += "But no update package.";
                break;
            case 1:
                logInfo += "Common package is available.";
                break;
            case 2:
                logInfo += "Save update package is available.";
                break;
            default:
                logInfo += "Happen error!";
                break;
            }
            MainActivity.UnityEcho("OnCheckNeedUpdateInfo : " + resultCode + ": " + logInfo);

            String message = String.valueOf(updateMethod);
            UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "WGCheckNeedUpdateOk", message);
            Logger.d(logInfo);
        }
        else {
            MainActivity.UnityEcho("OnCheckNeedUpdateInfo : " + resultCode + ": " + logInfo);

            String message = String.valueOf(resultCode);
            UnityPlayer.UnitySendMessage("BscPlugin.PluginManager","WGCheckNeedUpdateFail", message);
        }
    }

    @Override
    public void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
        Logger.d("totalData:" + totalDataLen + "receiveData:" + receiveDataLen);
    }

    @Override
    public void OnDownloadAppStateChanged(int nState, int errorCode, String errorMsg) {
        String result = "";
        // States 2 and 4 both read as downloading; any unlisted state prints its raw number.
        if (nState == 1) {
            result = "state: waiting";
        } else if (nState == 2 || nState == 4) {
            result = "state: downloading";
        } else if (nState == 3) {
            result = "state: paused";
        } else if (nState == 5) {
            result = "state: failed";
        } else if (nState == 6) {
            result = "state: delete";
        } else {
            result = "state: " + nState;
        }

        Logger.d(result + "\nerrorCode:" + errorCode + "\nerrorMsg:" + errorMsg);
    }

    @Override
    public void OnDownloadYYBProgressChanged(String url, long receiveDataLen,
                                             long totalDataLen) {
        Logger.d("totalData:" + totalDataLen + "receiveData:" + receiveDataLen);
    }

    @Override
    public void OnDownloadYYBStateChanged(String url, int nState, int errorCode,
                                          String errorMsg) {
        Logger.d("called");
        String result = "OnDownloadYYBStateChanged \nstate:" + nState
                + "\nerrorCode:" + errorCode + "\nerrorMsg:" + errorMsg;
        Logger.d(result);
    }

}
