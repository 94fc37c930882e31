/*
 * A final class with no members or behaviour.
 */
package hpkg.tk.Stdlib;

public final class HImageDirectoryWriter {
}
