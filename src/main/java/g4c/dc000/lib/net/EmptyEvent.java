/*
 * An AWT event with id 0 whose dispatch does nothing, made by getEmptyEvent.
 */
package g4c.dc000.lib.net;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

public class EmptyEvent extends AWTEvent
	implements ActiveEvent
{

	EmptyEvent(Object obj)
	{
		super(obj, 0);
	}

	public void dispatch()
	{
	}
}
