/*
 * Progress event carrying the completion percentage in percentDone, which starts at 0.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class NetcodeProgressEvent extends EventObject
{

	NetcodeProgressEvent(Object obj)
	{
		super(obj);
		percentDone = 0;
	}

	public int percentDone;
}
