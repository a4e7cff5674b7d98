/*
 * Publishes the provider's folder set through LiveData. photos holds no value until refreshPhotos
 * runs, and because that call sets the value directly it must run on the main thread.
 */
package app.video.gallery

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.picker.contract.FolderProvider
import app.picker.model.Folder

class PhotoListViewModel(
    private val repository: FolderProvider
) : ViewModel() {

    val photos: MutableLiveData<HashSet<Folder>> = MutableLiveData()


    fun refreshPhotos() {
        photos.value = repository.getFolders()
    }

}
