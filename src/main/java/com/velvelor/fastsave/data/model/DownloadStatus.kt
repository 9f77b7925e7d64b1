/*
 * Five states a download can hold, including paused, completed and failed.
 */
package com.velvelor.fastsave.data.model

enum class DownloadStatus {
    IDLE,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED
}
