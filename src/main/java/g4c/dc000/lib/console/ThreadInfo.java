/*
 * Describes one thread by id, creation time in milliseconds and status text; being Serializable
 * lets instances be returned over RMI.
 */
package g4c.dc000.lib.console;

import java.io.Serializable;

public interface ThreadInfo
        extends Serializable
{
    public String getThreadId();

    public void setThreadId(String threadName);

    public long getCreateTimeMillis();

    public void setCreateTimeMillis(long createTimeMillis);

    public String getStatus();

    public void setStatus(String status);

}
