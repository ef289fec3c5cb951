package com.tencent.msdk.myapp.autoupdate;

/**
 * Stand-in for the sign-in SDK's update observer (stubs/): the callbacks of the update check and
 * of the update download.
 */
public abstract class WGSaveUpdateObserver {

    public abstract void OnCheckNeedUpdateInfo(long newApkSize, String newFeature, long patchSize,
            int resultCode, String updateDownloadUrl, int updateMethod);

    public abstract void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadAppStateChanged(int nState, int errorCode, String errorMsg);

    public abstract void OnDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadYYBStateChanged(String url, int nState, int errorCode, String errorMsg);
}
