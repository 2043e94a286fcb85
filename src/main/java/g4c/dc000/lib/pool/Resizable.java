package g4c.dc000.lib.pool;

/**
 * Marker for pools that may grow through their PoolController.
 */
public interface Resizable
{
}
