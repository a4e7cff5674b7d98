/*
 * Empty public class with no fields or methods, so it holds no state or behaviour.
 */
package app.base;

public class BaseStub {
}
