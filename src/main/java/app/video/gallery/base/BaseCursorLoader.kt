/*
 * Loads one MediaStore query through LoaderManager: subclasses give the loader id, build the
 * CursorLoader and read the cursor once it is loaded.
 */
package app.video.gallery.base

import android.database.Cursor
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import gallery.GalleryConfig

abstract class BaseCursorLoader(private val galleryConfig: GalleryConfig) : LoaderManager.LoaderCallbacks<Cursor> {

    abstract fun getLoaderId(): Int

    abstract fun createLoader(): Loader<Cursor>

    abstract fun onCursorLoaded(cursor: Cursor)

    fun <T> loadMedia(owner: T) where T : LifecycleOwner, T : ViewModelStoreOwner {
        LoaderManager.getInstance(owner).restartLoader(getLoaderId(), null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> = createLoader()

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (data != null) onCursorLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}
}
