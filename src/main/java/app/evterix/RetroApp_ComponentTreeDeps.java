/*
 * Declares an empty final class with no fields or methods.
 */
package app.evterix;

public final class RetroApp_ComponentTreeDeps {
}
