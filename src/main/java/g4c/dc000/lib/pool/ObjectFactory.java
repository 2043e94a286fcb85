package g4c.dc000.lib.pool;

/**
 * Makes the objects of a pool and releases those the pool drops.
 */
public interface ObjectFactory
{
	public Object newInstance() throws Exception;
	public Class getCreatedClass();
	public void decommission(Object object) throws Exception;
}
