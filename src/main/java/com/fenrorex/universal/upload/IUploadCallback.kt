/*
 * Reports an upload's progress, its completed file info, or an error code, keyed by uid.
 */
package com.fenrorex.universal.upload

import com.fenrorex.universal.entity.upload.FileInfo

interface IUploadCallback {

    fun onProgress(uid: String, progress: Long, total: Long)

    fun onCompleted(uid: String, info: FileInfo)

    fun onError(uid: String, code: Int)
}
