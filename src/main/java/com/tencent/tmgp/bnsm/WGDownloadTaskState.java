/*
 * Maps the integer state of an upgrade download task to named constants and back. The codes run
 * from 1 (waiting) to 6 (deleted), with no constant for 0.
 */
package com.tencent.tmgp.bnsm;

/**
 * 定义升级下载的状态
 */
public enum WGDownloadTaskState {
	DOWNLOAD_SDK_TASK_STATE_WAITING (1),		// 下载准备中
    DOWNLOAD_SDK_TASK_STATE_DOWNLOADING(2),     // 下载中
    DOWNLOAD_SDK_TASK_STATE_PAUSED(3),          // 下载暂停
    DOWNLOAD_SDK_TASK_STATE_SUCCEED(4),         // 下载成功
    DOWNLOAD_SDK_TASK_STATE_FAILED(5),          // 下载失败
    DOWNLOAD_SDK_TASK_STATE_DELETE(6);			// 删除下载任务
	
    private final int value;

    private WGDownloadTaskState(int value) {
        this.value = value;
    }

    /**
     * 尝试获得对应的value.
     *
     * @return value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Because the numbering starts at 1, fromValue(0) returns null, as does any code above 6.
     */
    public static WGDownloadTaskState fromValue(int value) {
        for (WGDownloadTaskState t : WGDownloadTaskState.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return null;
    }

}
