// Stand-in for uploadservice 4 (not served): the errors an upload ends with.
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

class UploadError(val serverResponse: ServerResponse) : Throwable("Upload error")

class UserCancelledUploadException : Throwable("User cancelled upload")
