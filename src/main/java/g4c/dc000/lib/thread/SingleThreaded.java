/*
 * Marker type with no methods; implementing it only tags a class.
 */
package g4c.dc000.lib.thread;

public interface SingleThreaded {
}
