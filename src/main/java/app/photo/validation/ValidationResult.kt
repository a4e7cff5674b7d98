/*
 * Outcome of photo validation: Valid, or Invalid with a message to show.
 */
package app.photo.validation

sealed class ValidationResult {
    object Valid : ValidationResult()
    class Invalid(val message: String) : ValidationResult()
}
