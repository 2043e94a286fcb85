package g4c.dc000.lib.pool;

/**
 * Marker for objects that a pool hands out and takes back.
 */
public interface Poolable
{
}
