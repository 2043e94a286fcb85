package g4c.dc000.service;

import g4c.dc000.lib.pool.Poolable;

/**
 * Service object that is kept in a pool.
 */
public interface Adaptable
	extends Poolable
{
}
