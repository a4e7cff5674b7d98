// Stand-in for uploadservice 4 (not served): the state of one upload, passed to the observers.
package net.gotev.uploadservice.data

data class UploadInfo(
    val uploadId: String,
    val startTime: Long = 0,
    val uploadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val numberOfRetries: Int = 0,
    val files: List<String> = emptyList(),
    val successfullyUploadedFiles: Int = 0
) {
    val progressPercent: Int
        get() = if (totalBytes == 0L) 0 else (uploadedBytes * 100 / totalBytes).toInt()
}
