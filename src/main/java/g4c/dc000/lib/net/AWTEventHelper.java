/*
 * Delivers an AWT event by hand to whatever can handle it, and offers helpers to make an
 * EmptyEvent and to test for the event dispatch thread.
 */
package g4c.dc000.lib.net;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;

public class AWTEventHelper
{

    public AWTEventHelper()
    {
    }

    /**
     * ActiveEvent is checked first, so an EmptyEvent runs its own do-nothing dispatch rather than
     * being sent to its source. Events whose source is neither kind of component are only reported
     * on stderr.
     */
    static void doDispatch(AWTEvent awtevent)
    {
        Object obj = awtevent.getSource();
        if(awtevent instanceof ActiveEvent)
            ((ActiveEvent)awtevent).dispatch();
        else
        if(obj instanceof Component)
            ((Component)obj).dispatchEvent(awtevent);
        else
        if(obj instanceof MenuComponent)
            ((MenuComponent)obj).dispatchEvent(awtevent);
        else
            System.err.println("unable to dispatch event: " + awtevent);
    }

    static AWTEvent getEmptyEvent(Object obj)
    {
        return new EmptyEvent(obj);
    }

    static boolean isDispatchThread()
    {
        return EventQueue.isDispatchThread();
    }
}
