/*
 * Callback that Netcode calls through fireProgress with the percentage done.
 */
package g4c.dc000.lib.net;

import java.util.EventListener;

public interface NetcodeEventListener extends EventListener
{

	public abstract void progress(NetcodeProgressEvent netcodeprogressevent);
}
