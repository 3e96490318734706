package com.fenrorex.universal.upload

/**
 * One file upload: init with the file, then upload; progress and the result reach the callback.
 */
interface IUpload {

    /** Returns false when the file cannot be read or its md5 cannot be computed. */
    fun init(info: UploadInfo): Boolean

    fun upload()

    fun cancel()

    fun isUploading(): Boolean

    /** The last known breakpoint, -1 while it is unknown. */
    fun getProgress(): Long

    /** Asks the server for the breakpoint and replies with the state and the progress. */
    fun getProgress(callback: IReplyCallback<Long>)

    fun getLength(): Long

    fun setCallback(callback: IUploadCallback?)
}
