package g4c.dc000.lib.pool;

/**
 * Tells a pool by how many objects to grow when it runs empty.
 */
public interface PoolController
{
	public int grow();
}
