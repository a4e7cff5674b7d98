/*
 * Throwable subclass that carries the message the photo validator reports.
 */
package app.photo.validation

class PhotoException(message: String) : Throwable(message)
