/*
 * Static helpers for the app's media files. They build timestamped output paths in the app's
 * external files folder, downscale, rotate and re-encode images as JPEG, and copy a finished file
 * into the shared media store, deleting the source once the copy succeeds. They also format sizes,
 * durations and dates, and turn quality labels into livestream config presets.
 * compressBitmapToFile relies on decodeSampledBitmap, which relies on calculateInSampleSize.
 * addToGallery prefixes its folder with the shared rootFolder when that is non-empty.
 * getQualityOptions caches its menu in qualityList.
 */
package vn.talrolor.golivestream.util

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import com.skydoves.powermenu.PowerMenuItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import vn.talrolor.golivestream.config.AppSettings
import vn.talrolor.golivestream.config.DebugLog
import vn.talrolor.golivestream.model.ItemLivestreamConfig

class AppUtils {
    companion object {
        val storageFolderName: String = "Storage"
        private val downloadFolderName: String = "Download"
        private val editedFolderName: String = "Edited"
        private val dateTimeFormat: String = "yyyy/MM/dd HH:mm"
        /**
         * Cache filled on the first getQualityOptions call and returned by later calls. Setting it
         * back to null makes the next call rebuild the list and read AppSettings.videoQuality
         * again.
         */
        var qualityList: ArrayList<PowerMenuItem>? = null
        private var rootFolder: String = ""


        /**
         * Returns the largest power-of-two divisor that keeps both decoded sides at least the
         * requested size. For a 4000x3000 image and 800x800, the halves are 2000 and 1500. Size 1
         * passes, so it doubles to 2. Then 1500/2 = 750 < 800 stops the loop, giving 2, which
         * decodes to 2000x1500. An image no larger than the request in either side gets 1.
         */
        private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int, reqHeight: Int
        ): Int { // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth
                ) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        /**
         * Only 0 to 9 gain a leading zero. Negative or larger values print as they are, so -3
         * stays "-3" and 100 stays "100".
         */
        fun padTwoDigits(time: Int): String {
            return if (time in 0..9) {
                "0$time"
            } else {
                "" + time
            }
        }

        /**
         * Copies a local file into the shared media store and returns the new content Uri. It
         * returns null if the file is missing, the insert gives no Uri, or the copy fails. Video
         * and audio MIME types go to the video collection under Movies, and everything else goes
         * to the image collection under Pictures. A null or empty folderName adds no subfolder.
         */
        fun addToGallery(
            context: Context,
            filePath: String,
            folderName: String? = null
        ): Uri? {
            val inputFile = File(filePath)
            if (!inputFile.exists()) return null
            DebugLog.track("addToGallery_path", filePath)
            DebugLog.track("addToGallery_name", inputFile.name)
            DebugLog.track("addToGallery_mimeType", getMimeType(inputFile))
            DebugLog.track("addToGallery_length", inputFile.length().toString())
            val resolver = context.contentResolver

            val contentValues = ContentValues()
            // getMimeType returns an empty string rather than null for an unknown extension, so
            // such files fall through to the image branch.
            val mimeType = getMimeType(inputFile)
            val folderParent = if (folderName.isNullOrEmpty()) "" else "/" + folderName
            var folderDir: String
            var isVideo = false
            if (mimeType!!.contains("video", true) ||
                mimeType.contains("audio", true)
            ) {
                folderDir = Environment.DIRECTORY_MOVIES + "/" + folderParent
                isVideo = true
            } else {
                folderDir = Environment.DIRECTORY_PICTURES + "/" + folderParent
            }
            // A non-empty rootFolder is put in front of the standard media folder.
            if (rootFolder.length > 0) folderDir = rootFolder + "/" + folderDir
            DebugLog.track("addToGallery_path", "childFolder = " + folderDir)


            var uri: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.TITLE, inputFile.name)
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, inputFile.name)
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                contentValues.put(MediaStore.MediaColumns.SIZE, inputFile.length())
                contentValues.put(
                    MediaStore.Images.Media.DATE_ADDED,
                    System.currentTimeMillis() / 1000
                )
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, folderDir)
                contentValues.put(MediaStore.Files.FileColumns.DATE_TAKEN, System.currentTimeMillis())
                contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1)
                uri = try { if(isVideo) resolver.insert(
                    MediaStore.Video.Media.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY
                    ), contentValues
                ) else resolver.insert(
                    MediaStore.Images.Media.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY
                    ), contentValues
                ) } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                // Before Q, the target folder is created under the external storage root. The DATA
                // column is set to the absolute destination path, because the media store places
                // the entry by that column here.
                val videoPath: String =
                    Environment.getExternalStorageDirectory().absolutePath
                        .toString() + "/" + folderDir
                val fileDir = File(videoPath)

                if (!fileDir.exists()) {
                    DebugLog.track("addToGallery_fileDir", "not exists: $videoPath")
                    fileDir.mkdirs()
                } else {
                    DebugLog.track("addToGallery_fileDir", "exists: $videoPath")
                }
                DebugLog.track(
                    "addToGallery_fileDir",
                    "check exists: " + fileDir.exists() + " _ " + videoPath
                )

                val file = File(videoPath, inputFile.name)
                contentValues.put(MediaStore.Video.Media.TITLE, inputFile.name)
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, inputFile.name)
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
                contentValues.put(
                    MediaStore.Video.Media.DATE_ADDED,
                    System.currentTimeMillis() / 1000
                )

                contentValues.put(MediaStore.Video.Media.DATA, file.absolutePath)

                uri = resolver.insert(
                    if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
            }

            if (uri == null) return null
            // Copies the bytes through a write-mode descriptor in 8192-byte chunks. The loop ends
            // when read returns zero or -1 at end of file. Both streams and the descriptor are
            // closed by use blocks.
            try {
                val descriptor = resolver.openFileDescriptor(uri, "w")!!
                descriptor.use {
                    val fileDescriptor = descriptor.fileDescriptor
                    val outputStream = FileOutputStream(fileDescriptor)


                    val inputStream = FileInputStream(inputFile)
                    inputStream.use {
                        outputStream.use {
                            val buf = ByteArray(8192)
                            while (true) {
                                val sz = inputStream.read(buf)
                                if (sz <= 0) break
                                outputStream.write(buf, 0, sz)
                            }
                        }
                    }
                }
                // Clearing IS_PENDING publishes the finished entry. Only the pending column is
                // sent, so no other value is changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // set is_pending

                    contentValues.clear()
                    contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0)
                    resolver.update(uri, contentValues, null, null)
                }
                // The source file is removed only after the copy has succeeded.
                inputFile.delete()
                DebugLog.track("addToGallery_path", "Done: $uri")
            } catch (e: Exception) {
                e.printStackTrace()
                // Removes the half-written entry so no empty media item is left behind. The source
                // file is kept and null is returned.
                try {
                    resolver.delete(uri, null, null)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return null
            }

            // Takes effect only below Q, where it broadcasts a scan of the original path.
            scanMediaFile(context, filePath)
            return uri
        }

        /**
         * Fire-and-forget version on the IO dispatcher. The resulting Uri, or null on failure, is
         * thrown away, so the caller learns nothing about success.
         */
        fun addToGalleryRunBackground(
            context: Context,
            filePath: String,
            folderName: String?
        ) {
            GlobalScope.async(Dispatchers.IO) {
                addToGallery(context, filePath, folderName)
            }
        }

        /**
         * Writes a downscaled, orientation-corrected copy of imageFile to destinationPath and
         * returns a File for that path. Missing parent folders are created first. If decoding
         * yields null, nothing is compressed and the output file is left empty. The finally block
         * flushes and closes the stream even when compress throws.
         */
        @Throws(IOException::class)
        fun compressBitmapToFile(
            imageFile: File,
            reqWidth: Int,
            reqHeight: Int,
            compressFormat: Bitmap.CompressFormat,
            quality: Int,
            destinationPath: String
        ): File {
            DebugLog.track("MyCheck_HttpRequest_destinationPath", "" + destinationPath)
            val newFile = File(destinationPath)
            val parentDir = newFile.parentFile
            if (!parentDir.exists()) {
                parentDir.mkdirs()
            }

            var fileOutputStream: FileOutputStream? = null
            try {
                fileOutputStream = FileOutputStream(destinationPath)
                decodeSampledBitmap(imageFile, reqWidth, reqHeight)
                    ?.compress(compressFormat, quality, fileOutputStream)
            } finally {
                fileOutputStream?.run {
                    flush()
                    close()
                }
            }
            return File(destinationPath)
        }

        /**
         * Same as compressFileAs, keeping the source file's name, so the copy lands in the temp
         * folder under that name.
         */
        @Throws(IOException::class)
        fun compressFile(imageFile: File): File {
            return compressFileAs(imageFile, imageFile.name)
        }

        /**
         * Writes a JPEG at quality 100 into the JVM temp folder. The 800x800 bound works through
         * power-of-two sampling, so the result can be bigger: a 4000x3000 photo comes out at
         * 2000x1500.
         */
        @Throws(IOException::class)
        fun compressFileAs(
            imageFile: File,
            compressedFileName: String
        ): File {
            return compressBitmapToFile(
                imageFile,
                800,
                800,
                Bitmap.CompressFormat.JPEG,
                100,
                "" + System.getProperty("java.io.tmpdir") + File.separator + compressedFileName
            )
        }

        /**
         * Saves the bitmap as a JPEG at quality 100 in a new timestamped path and returns that
         * path, or null for a null bitmap. Two calls within the same second get the same path, and
         * the second overwrites the first.
         */
        fun saveBitmap(context: Context, bitmap: Bitmap?): String? {
            if (bitmap == null) {
                return null
            }
            val path = newImageFilePath(context)
            val file = File(path)
            file.createNewFile()
            val stream = FileOutputStream(file)
            stream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream) }
            return path
        }

        /**
         * Each unit step divides by 1024 and prints two decimals in English format. So 1023 gives
         * "1023 B", 1536 gives "1.50 KB", and 1048576 gives "1.00 MB".
         */
        fun formatFileSize(size: Long): String {
            if (size < 1024) {
                return "$size B"
            }
            val fileSizeKb: Float = size.toFloat() / 1024
            if (fileSizeKb < 1024) {
                return String.format(Locale.ENGLISH, "%.2f KB", fileSizeKb)
            }
            val fileSizeMb: Float = fileSizeKb / 1024
            if (fileSizeMb < 1024) {
                return String.format(Locale.ENGLISH, "%.2f MB", fileSizeMb)
            }
            val fileSizeGb: Float = fileSizeMb / 1024
            return String.format(Locale.ENGLISH, "%.2f GB", fileSizeGb)
        }

        /**
         * Takes a duration in seconds. The local named seconds actually holds whole minutes, and
         * the one named minutes holds leftover seconds. So 125 gives "02:05", and 3725 gives hours
         * 1, minutes 2 and seconds 5, printed as "01:02:05". From 6000 seconds up, the hour form
         * is used, and anything of 100 hours or more is capped at "99:59:59". Zero or negative
         * gives "00:00".
         */
        fun formatDuration(duration: Long): String {
            if (duration <= 0) return "00:00"
            val seconds: Int = (duration / 60).toInt()
            return if (seconds < 60) {
                val minutes: Int = (duration % 60).toInt()
                padTwoDigits(seconds) + ":" + padTwoDigits(minutes)
            } else {
                val hours: Int = seconds / 60
                if (hours > 99) {
                    return "99:59:59"
                }
                val minutes: Int = seconds % 60
                val second: Int = (duration - (hours * 3600) - (minutes * 60)).toInt()
                padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(second)
            }
        }

        /**
         * The !! throws when getExternalFilesDir returns null, for example when shared storage is
         * unavailable. Names have one-second resolution, so calls within the same second return
         * the same path.
         */
        fun newAudioFilePath(context: Context): String {
            val fileDir = context.getExternalFilesDir("")
            var outputDirectory = fileDir!!.absolutePath
            val existFolder = File(outputDirectory)
            if (!existFolder.exists()) {
                existFolder.mkdirs()
            }

            outputDirectory = existFolder.absolutePath
            val timeStamp = "AUDIO_${
                SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.ENGLISH
                ).format(Date())
            }"
            val fileName = "${timeStamp}"
            return "${outputDirectory}/${fileName}.3gpp"
        }

        /**
         * Same scheme as newAudioFilePath, with the IMG_ prefix and a .jpg extension.
         */
        fun newImageFilePath(context: Context): String {
            val fileDir = context.getExternalFilesDir("")
            var outputDirectory = fileDir!!.absolutePath
            val existFolder = File(outputDirectory)
            if (!existFolder.exists()) {
                existFolder.mkdirs()
            }

            outputDirectory = existFolder.absolutePath
            val timeStamp = "IMG_${
                SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.ENGLISH
                ).format(Date())
            }"
            val fileName = "${timeStamp}"
            return "${outputDirectory}/${fileName}.jpg"
        }

        // A new timestamped .png path in the app's external files folder (snapshots)
        fun createTimestampedPngFilePath(context: Context): String? {
            // Unlike the other path builders, this returns null instead of throwing when the
            // storage folder is unavailable.
            val fileDir = context.getExternalFilesDir("") ?: return null
            if (!fileDir.exists()) fileDir.mkdirs()
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            return "${fileDir.absolutePath}/IMG_${timeStamp}.png"
        }

        fun newVideoFilePath(context: Context): String {
            return newVideoFilePathInFolder(context, "")
        }

        /**
         * The folderName becomes a subfolder of the app's external files folder, and it is created
         * if missing. The !! throws if that folder cannot be obtained.
         */
        fun newVideoFilePathInFolder(context: Context, folderName: String): String {
            val fileDir = context.getExternalFilesDir(folderName)
            var outputDirectory = fileDir!!.absolutePath
            val existFolder = File(outputDirectory)
            if (!existFolder.exists()) {
                existFolder.mkdirs()
            }

            outputDirectory = existFolder.absolutePath
            val timeStamp = "VIDEO_${
                SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.ENGLISH
                ).format(Date())
            }"
            val fileName = "${timeStamp}"
            return "${outputDirectory}/${fileName}.mp4"
        }

        /**
         * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
         * outHeight. The second decodes with the computed sample size. The bitmap is then rotated
         * to match the EXIF orientation.
         */
        @Throws(IOException::class)
        fun decodeSampledBitmap(
            imageFile: File,
            reqWidth: Int,
            reqHeight: Int
        ): Bitmap? {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
                BitmapFactory.decodeFile(imageFile.absolutePath, this)
                // Calculate inSampleSize
                inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)

                // Decode bitmap with inSampleSize set
                inJustDecodeBounds = false
            }
            var bitmap = BitmapFactory.decodeFile(imageFile.absolutePath, options)
            //Make image rotated
            val ei = ExifInterface(imageFile.absolutePath)
            val orientation: Int = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            /*
                ExifInterface.TAG_ORIENTATION - tag
                ExifInterface.ORIENTATION_ROTATE_90 - 6
                ExifInterface.ORIENTATION_ROTATE_180 -3
                ExifInterface.ORIENTATION_ROTATE_270 - 8
             */
            val matrix = Matrix()
            // Only the three plain rotations are applied. Any other orientation value, including
            // mirrored ones, leaves the matrix as identity.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }
            // Builds the rotated bitmap from the full source area with filtering on. For 90 and
            // 270, width and height come out swapped.
            bitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
            return bitmap
        }

        fun deleteMedia(context: Context, uri: Uri) : Boolean {
            val arr = uri.toString().split("/")
            var result = false
            try {
                result = context.contentResolver.delete(
                    uri,
                    MediaStore.Images.Media._ID + "=?",
                    arrayOf(arr[arr.size - 1])
                ) > 0
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        /**
         * Expects seconds and multiplies by 1000 for Date. The result uses the device's default
         * time zone.
         */
        fun formatDate(timestamp: Long): String {
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
            return sdf.format(Date(timestamp * 1000))
        }

        /**
         * Scans backward for the last dot and stops before index 0, so a leading dot does not
         * count. "clip.tar.gz" gives "gz", while ".nomedia", "name." and "name" all give an empty
         * string.
         */
        fun getFileExtension(name: String): String {
            val chars = name.toCharArray()
            for (i in chars.size - 1 downTo 1) {
                if (chars[i] == '.') {
                    val result = name.substring(startIndex = i + 1, endIndex = name.length)
                    return result
                }
            }

            return ""
        }

        /**
         * Returns an empty string, not null, when MimeTypeMap does not know the extension.
         */
        fun getMimeType(file: File): String? {
            val extension: String = getFileExtension(file.name)
            var mimeType: String? = ""
            if (MimeTypeMap.getSingleton().hasExtension(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
            return mimeType
        }

        /**
         * Lists the five menu labels from highest to lowest quality. When the saved
         * AppSettings.videoQuality matches a label, ignoring case, every higher entry is dropped.
         * For example, "720P" is found at index 1 and index 0 is removed, leaving 720P to 240P,
         * while "1080P" or an unknown value keeps all five. Removal runs from high index to low,
         * so the remaining indices stay valid.
         */
        fun getQualityOptions(): ArrayList<PowerMenuItem> {
            if (qualityList != null) return qualityList!!
            qualityList = ArrayList()
            qualityList!!.add(PowerMenuItem("1080P"))
            qualityList!!.add(PowerMenuItem("720P"))
            qualityList!!.add(PowerMenuItem("480P"))
            qualityList!!.add(PowerMenuItem("360P"))
            qualityList!!.add(PowerMenuItem("240P"))
            if (AppSettings.videoQuality.length > 0) {
                var resIndex = -1
                for (i in 0..<qualityList!!.size) {
                    if (AppSettings.videoQuality
                            .equals(qualityList!![i].title.toString(), true)
                    ) {
                        resIndex = i
                        break
                    }
                }
                if (resIndex > 0) {
                    for (i in resIndex - 1 downTo 0) qualityList!!.removeAt(i)
                }
            }


            return qualityList!!
        }

        /**
         * Reads the DATA column of the first row and returns null when there is no row. Only
         * IllegalArgumentException, thrown by getColumnIndexOrThrow, is caught. A null Uri or null
         * cursor raises NullPointerException to the caller.
         */
        fun getRealPathFromUri(activity: Activity, contentUri: Uri?): String? {
            try {
                val projection = arrayOf(MediaStore.Audio.Media.DATA)
                val cursor: Cursor? =
                    activity.contentResolver.query(contentUri!!, projection, null, null, null)
                return cursor!!.use {
                    val column_index: Int =
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
                    if (cursor.moveToFirst()) cursor.getString(column_index) else null
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Changes the given config in place and returns that same object, or a new default config
         * when none is given. A label that matches no branch returns the config unchanged. The
         * "4K" and "2K" presets exist here even though getQualityOptions never offers them.
         */
        fun applyQualityPreset(quality: String, config: ItemLivestreamConfig?) : ItemLivestreamConfig {
            val result = config ?: ItemLivestreamConfig()
            when (quality) {
                "4K" -> {
                    result.videoWidth = 3840
                    result.videoHeight = 2160
                    result.videoBitrate = 2500
                    result.fps = 60
                    result.audioBitrate = 320
                    result.sampleRate = 48000
                }
                "2K" -> {
                    result.videoWidth = 2560
                    result.videoHeight = 1440
                    result.videoBitrate = 2000
                    result.fps = 60
                    result.audioBitrate = 256
                    result.sampleRate = 48000
                }
                "1080P" -> {
                    result.videoWidth = 1920
                    result.videoHeight = 1080
                    result.videoBitrate = 1500
                    result.fps = 50
                    result.audioBitrate = 192
                    result.sampleRate = 48000
                }
                "720P" -> {
                    result.videoWidth = 1280
                    result.videoHeight = 720
                    result.videoBitrate = 1200
                    result.fps = 30
                    result.audioBitrate = 128
                    result.sampleRate = 44100
                }
                "480P" -> {
                    result.videoWidth = 854
                    result.videoHeight = 480
                    result.videoBitrate = 800
                    result.fps = 25
                    result.audioBitrate = 128
                    result.sampleRate = 44100
                }
                "360P" -> {
                    result.videoWidth = 640
                    result.videoHeight = 360
                    result.videoBitrate = 500
                    result.fps = 25
                    result.audioBitrate = 128
                    result.sampleRate = 44100
                }
                "240P" -> {
                    result.videoWidth = 426
                    result.videoHeight = 240
                    result.videoBitrate = 300
                    result.fps = 25
                    result.audioBitrate = 128
                    result.sampleRate = 44100
                }
            }

            return result;
        }

        /**
         * Sends the legacy scan broadcast only below Q and does nothing on Q and later.
         */
        fun scanMediaFile(context: Context, filePath: String) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scanFileIntent.setData(Uri.fromFile(File(filePath)))
                context.sendBroadcast(scanFileIntent)
            }
        }
    }
}
