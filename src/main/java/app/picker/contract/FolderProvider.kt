package app.picker.contract

import app.picker.model.Folder

/**
 * Contract for providing a set of folders.
 */
interface FolderProvider {

    /**
     * Get the set of available folders.
     */
    fun getFolders(): HashSet<Folder>
}
