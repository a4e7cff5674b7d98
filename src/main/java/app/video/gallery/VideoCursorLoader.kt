/*
 * Loads the device's videos from MediaStore for the gallery. createLoader builds a newest-first
 * query that leaves out GIFs. When the config's video filter is on, it also keeps only paths
 * containing the filter folder. onCursorLoaded turns each usable row into a VideoFile and
 * publishes the list through videos. Each row's file path comes from a second query by id in
 * getVideoPath.
 */
package app.video.gallery

import android.content.ContentUris
import android.database.Cursor
import android.graphics.Bitmap
import android.provider.MediaStore
import android.provider.MediaStore.Video.Thumbnails
import android.webkit.MimeTypeMap
import androidx.lifecycle.MutableLiveData
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.video.gallery.base.BaseCursorLoader
import gallery.GalleryConfig

class VideoCursorLoader(private val galleryConfig: GalleryConfig) : BaseCursorLoader(galleryConfig) {
    /**
     * Holds the list built by the latest onCursorLoaded; each load replaces it whole.
     */
    val videos = MutableLiveData<List<GalleryItem>>()
    private val loadState = MutableLiveData<LoadState>()

    override fun getLoaderId(): Int {
        return 2
    }

    override fun createLoader(): Loader<Cursor> {
        val selectionArgMutList = mutableListOf<String?>()
        val selection = StringBuilder()
        // This placeholder is paired with the first argument below, the GIF MIME type, so animated
        // GIFs are left out.
        selection.append(MediaStore.Video.VideoColumns.MIME_TYPE + "!=? ")
        selectionArgMutList.add(
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")
        )

        val filterClause = buildFilterClause()
        // An argument is added only together with its clause, which keeps placeholders and
        // arguments equal in number.
        if (filterClause.first.isNotEmpty()) {
            selection.append(filterClause.first)
            selectionArgMutList.add(filterClause.second)
        }


        val selectionArg: Array<String?> = selectionArgMutList.toTypedArray()

        // A null projection returns all columns, which includes the _ID, DISPLAY_NAME, DURATION
        // and SIZE columns looked up later.
        return CursorLoader(
            galleryConfig.applicationContext,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            null,
            selection.toString(),
            selectionArg,
            MediaStore.Video.Media.DATE_TAKEN + " DESC"
        )
    }

    override fun onCursorLoaded(cursor: Cursor) {
        val videoList = ArrayList<GalleryItem>()
        // Column indexes are resolved once, before the loop, and a missing column throws here.
        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
        val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
        val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
        val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)


        // An empty cursor skips the loop, and an empty list is still published.
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getLong(idColumn)
                val name = cursor.getString(nameColumn)
                val duration = cursor.getInt(durationColumn)
                val size = cursor.getLong(sizeColumn)


                val contentUri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id
                )

                val thumbnail: Bitmap? = Thumbnails.getThumbnail(
                    galleryConfig.applicationContext.contentResolver,
                    id,
                    Thumbnails.MICRO_KIND,
                    null
                )



                val thumbnailPath = getThumbnailPath(id.toInt())
                val videoPath = getVideoPath(id.toInt())

                val logMessage = "id = ".plus(id).plus(", contentUri = ")
                    .plus(contentUri).plus(", name = ").plus(name).plus(", size = ")
                    .plus(size.toString())

                // Rows with a blank name or a duration that is not positive are dropped, so
                // zero-length entries never reach the list.
                if (!name.isNullOrBlank() && duration > 0) {
                    val mediaItem = VideoFile(
                        id, contentUri, name, duration, size, thumbnail, videoPath, thumbnailPath
                    )
                    videoList.add(mediaItem)
                }

            } while (cursor.moveToNext())
        }
        // Both LiveData values are set directly, so this callback must run on the main thread.
        loadState.value = LoadState.SUCCESS
        videos.value = videoList
    }

    private fun getThumbnailPath(imageId: Int): String {
        return ""
    }

    private fun getVideoPath(imageId: Int): String {
        // Any failure, including a null cursor, falls back to an empty path; use closes the cursor
        // once it has been read.
        return try {
            val columns = arrayOf(MediaStore.Video.Media.DATA)
            val cursor: Cursor? = galleryConfig.applicationContext.contentResolver
                .query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns,
                    MediaStore.Video.Media._ID + "=?",
                    arrayOf(imageId.toString()),
                    null
                )
            cursor!!.use { c ->
                if (c.moveToFirst()) {
                    c.getString(0)
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }



    private fun buildFilterClause(): Pair<String, String> {
        return if (galleryConfig.videoFilter.isEnabled) {
            // Matches any _data path that contains the folder text; for example, folder Camera
            // gives the argument %Camera%.
            val filterClause = " AND _data like ? "
            val filterArgument = "%${galleryConfig.videoFilter.folder}%"
            Pair(filterClause, filterArgument)
        } else {
            Pair("", "")
        }
    }
}
