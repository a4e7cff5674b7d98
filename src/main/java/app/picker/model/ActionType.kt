/*
 * Enumerates action kinds NONE through REMOVE; toString yields the constant name.
 */
package app.picker.model

public enum class ActionType(value: String) {
    NONE("NONE"),
    ADD("ADD"),
    EDIT("EDIT"),
    REMOVE("REMOVE");

    override fun toString(): String = name

    public companion object
}
