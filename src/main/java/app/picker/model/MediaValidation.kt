/*
 * How many photos and videos a selection may hold, and the rules a photo must meet (the rules it was
 * built from). Each bound keeps its limit and the message shown when it is broken; a bound that was
 * not set allows anything.
 */
package app.picker.model

class MediaValidation private constructor(val rules: List<SelectionError>) {
    class Bound(val limit: Int, val code: String)

    val minPhotoSelectionError: Bound
    val maxPhotoSelectionError: Bound
    val minVideoSelectionError: Bound
    val maxVideoSelectionError: Bound

    init {
        var minPhoto = Bound(0, "")
        var maxPhoto = Bound(Int.MAX_VALUE, "")
        var minVideo = Bound(0, "")
        var maxVideo = Bound(Int.MAX_VALUE, "")
        for (rule in rules) {
            when (rule) {
                is SelectionError.MinPhotoSelection -> minPhoto = Bound(rule.minSelectionLimit, rule.message)
                is SelectionError.MaxPhotoSelection -> maxPhoto = Bound(rule.maxSelectionLimit, rule.message)
                is SelectionError.MinVideoSelection -> minVideo = Bound(rule.minSelectionLimit, rule.message)
                is SelectionError.MaxVideoSelection -> maxVideo = Bound(rule.maxSelectionLimit, rule.message)
                else -> {}
            }
        }
        minPhotoSelectionError = minPhoto
        maxPhotoSelectionError = maxPhoto
        minVideoSelectionError = minVideo
        maxVideoSelectionError = maxVideo
    }

    class Builder {
        private val rules = ArrayList<SelectionError>()

        fun minSelection(rule: SelectionError) = apply { rules.add(rule) }
        fun maxSelection(rule: SelectionError) = apply { rules.add(rule) }
        fun build() = MediaValidation(rules)
    }
}
