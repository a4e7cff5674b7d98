/*
 * Stages of a media load; the video loader sets SUCCESS after reading.
 */
package app.video.gallery

enum class LoadState {
    LOADING, SUCCESS, ERROR
}
