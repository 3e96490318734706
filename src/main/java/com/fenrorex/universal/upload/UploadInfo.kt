package com.fenrorex.universal.upload

/**
 * What to upload: the caller's id for the upload, the file, and the server's base URL (a default is
 * used when it is null or empty).
 */
class UploadInfo(val uid: String, val filePath: String, val baseServerUrl: String? = null)
