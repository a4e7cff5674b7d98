/*
 * Groups the device's images from the MediaStore into folders keyed by bucket id. getFolders
 * delegates to queryAlbums, which queries external images other than the gif MIME type, newest
 * first. For each cursor row, parseAlbum builds a Folder and parsePhoto builds a Photo, and the
 * photo is appended to the matching folder in a HashSet. Because Folder equality uses only the
 * bucket id, rows from the same bucket collapse into one folder.
 */
package gallery.data

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.picker.contract.FolderProvider
import app.picker.model.Folder
import app.picker.model.Photo

internal open class MediaStoreDataSource(applicationContext: Context) : FolderProvider {

    private val context: Context

    init {
        context = applicationContext
    }

    private fun parseAlbum(cursor: Cursor): Folder? {
        val idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)
        val nameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
        if (idColumn != -1 && nameColumn != -1) {
            val id = cursor.getInt(idColumn)
            val name = cursor.getString(nameColumn)
            // The integer bucket id becomes a string, and that string is the key Folder equality
            // and hashing rely on.
            return Folder(id.toString() + "", name)
        }
        return null
    }

    private fun parsePhoto(cursor: Cursor): Photo {
        val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
        val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
        var fullPhotoUrl: String = ""
        // The fullPhotoUrl column is optional; when the cursor lacks it, the photo keeps an empty
        // string.
        if (cursor.getColumnIndex("fullPhotoUrl") != -1) {
            fullPhotoUrl = cursor.getString(cursor.getColumnIndex("fullPhotoUrl"))
        }

        return Photo.Builder()
            .id(id)
            .path(path)
            .name("")
            .fullPhotoUrl(fullPhotoUrl)
            .size(0)
            .build()

    }

    private fun queryAlbums(): HashSet<Folder> {
        val folders: HashSet<Folder> = HashSet<Folder>()

        val selection = MediaStore.Images.Media.MIME_TYPE + "!=?"
        val gifMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")
        val selectionArgs: Array<out String?>? = arrayOf(gifMimeType)
        val sortOrder: String? = MediaStore.Images.Media.DATE_ADDED + " DESC"

        val cursor = MediaStore.Images.Media.query(
            context.contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            selection,
            selectionArgs,
            sortOrder
        )

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val folder = parseAlbum(cursor)
                if (folder != null) {
                    val photo = parsePhoto(cursor)
                    // The set keeps the first Folder seen for a bucket; later parsed folders act
                    // only as lookup keys. Since rows come newest first, each folder's first item,
                    // its getCover result, is its newest image.
                    if (folders.contains(folder)) {
                        folders.find { it == folder }?.addPhoto(photo)
                    } else {
                        folder.addPhoto(photo)
                        folders.add(folder)
                    }
                }
            } while (cursor.moveToNext())
        }
        // A null cursor or one with no rows yields an empty set; otherwise the cursor is closed
        // after reading.
        cursor?.close()
        return folders
    }

    @Throws(IllegalArgumentException::class)
    override fun getFolders(): HashSet<Folder> {
        return queryAlbums()
    }

    companion object {
    }
}
