/*
 * A serializable public wrapper that forwards every property getter, setter and encode or decode
 * call to a CNetCode built in the constructor. It adds progress reporting to at most one listener
 * through fireProgress. The int constants are the values used for the action and format
 * properties.
 */
package g4c.dc000.lib.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Netcode
		implements Serializable
{

	/**
	 * Defaults: empty data and file name, format 0, intelliCode on, max file size 0, mode "0755",
	 * overwrite off, progress step 1. A NetException from any setter is swallowed, and the setters
	 * after it are skipped.
	 */
	public Netcode()
	{
		id = null;
		obj = null;
		eventSink = null;
		try
		{
			obj = new CNetCode(this, this);
			obj.setDecodedData(new byte[0]);
			obj.setEncodedData(new byte[0]);
			obj.setFileName("");
			obj.setFormat(fmtUUEncode);
			obj.setIntelliCode(true);
			obj.setMaxFileSize(0);
			obj.setMode("0755");
			obj.setOverwrite(false);
			obj.setProgressStep(1);
		} catch (NetException _ex)
		{

		}
	}

	/**
	 * The string argument is ignored.
	 */
	public Netcode(String s)
	{
		this();
	}

	/**
	 * Only one listener is kept: a new one replaces the old, and TooManyListenersException is
	 * never thrown despite the declaration.
	 */
	public synchronized void addNetcodeEventListener(NetcodeEventListener netcodeeventlistener)
			throws TooManyListenersException
	{
		eventSink = netcodeeventlistener;
	}

	public void decodeToFile()
			throws NetException
	{
		obj.do_DecodeToFile();
	}

	public void decodeToString()
			throws NetException
	{
		obj.do_DecodeToString();
	}

	public void encodeToFile()
			throws NetException
	{
		obj.do_EncodeToFile();
	}

	public void encodeToString()
			throws NetException
	{
		obj.do_EncodeToString();
	}

	/**
	 * Builds a new event per call, and swallows anything the listener throws so it does not reach
	 * the caller that reports progress.
	 */
	public void fireProgress(int i)
	{
		if (eventSink != null)
		{
			NetcodeProgressEvent netcodeprogressevent = new NetcodeProgressEvent(this);
			netcodeprogressevent.percentDone = i;
			try
			{
				eventSink.progress(netcodeprogressevent);
			} catch (Throwable _ex)
			{

			}
		}
	}

	public int getAction()
	{
		return obj.getAction();
	}

	public byte[] getDecodedData()
	{
		return obj.getDecodedData();
	}

	public byte[] getEncodedData()
	{
		return obj.getEncodedData();
	}

	public int getFileCnt()
	{
		return obj.getFileCnt();
	}

	public String getFileName()
	{
		return obj.getFileName();
	}

	public int getFormat()
	{
		return obj.getFormat();
	}

	public int getMaxFileSize()
	{
		return obj.getMaxFileSize();
	}

	public String getMode()
	{
		return obj.getMode();
	}

	public int getProgressStep()
	{
		return obj.getProgressStep();
	}

	public boolean isIntelliCode()
	{
		return obj.getIntelliCode();
	}

	public boolean isOverwrite()
	{
		return obj.getOverwrite();
	}

	void readObject(ObjectInputStream objectinputstream)
			throws ClassNotFoundException, IOException
	{
	}

	/**
	 * Clears the current listener whatever the argument is.
	 */
	public synchronized void removeNetcodeEventListener(NetcodeEventListener netcodeeventlistener)
	{
		eventSink = null;
	}

	public void setAction(int i)
			throws NetException
	{
		// id becomes "" the first time a non-idle action is requested and keeps that value
		// afterwards.
		if (id == null && i != netcodeIdle)
			id = "";
		obj.setAction(i);
	}

	public void setDecodedData(byte[] data)
			throws NetException
	{
		obj.setDecodedData(data);
	}

	public void setDecodedData(byte[] data, int offset, int length)
			throws NetException
	{
		obj.setDecodedData(data, offset, length);
	}

	public void setEncodedData(byte[] data)
			throws NetException
	{
		obj.setEncodedData(data);
	}

	public void setEncodedData(byte[] data, int offset, int length)
			throws NetException
	{
		obj.setEncodedData(data, offset, length);
	}

	public void setFileName(String s)
			throws NetException
	{
		obj.setFileName(s);
	}

	public void setFormat(int i)
			throws NetException
	{
		obj.setFormat(i);
	}

	public void setIntelliCode(boolean flag)
			throws NetException
	{
		obj.setIntelliCode(flag);
	}

	public void setMaxFileSize(int i)
			throws NetException
	{
		obj.setMaxFileSize(i);
	}

	public void setMode(String s)
			throws NetException
	{
		obj.setMode(s);
	}

	public void setOverwrite(boolean flag)
			throws NetException
	{
		obj.setOverwrite(flag);
	}

	public void setProgressStep(int i)
			throws NetException
	{
		obj.setProgressStep(i);
	}

	void writeObject(ObjectOutputStream objectoutputstream)
			throws IOException
	{
	}

	/**
	 * Transient, so after deserialization id is null and any registered listener is gone.
	 */
	private transient String id;
	/**
	 * Action codes for setAction; 0 means idle.
	 */
	public static final int netcodeIdle = 0;
	public static final int netcodeDecodeToFile = 1;
	public static final int netcodeEncodeToFile = 2;
	public static final int netcodeDecodeToString = 3;
	public static final int netcodeEncodeToString = 4;
	/**
	 * Format codes for setFormat; the constructor selects 0.
	 */
	public static final int fmtUUEncode = 0;
	public static final int fmtBASE64 = 1;
	public static final int fmtQP = 2;
	public static final int fmtURL = 3;
	private CNetCode obj;
	private transient NetcodeEventListener eventSink;

}
