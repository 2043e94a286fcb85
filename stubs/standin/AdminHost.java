/*
 * Stand-in: the server that the admin console (g4c.dc000.lib.admin.client.ServerConsole)
 * administrates, i.e. the library's caller of g4c.dc000.lib.console. Not part of the project's
 * code. It creates the RMI registry on localhost at the default port 1099 (where
 * ConsoleRMIAdapter looks), binds an AdministratableRMIAdapterImpl at rmi://localhost/<name>
 * and answers over the JVM's real threads: the live threads (id, creation time, state and name),
 * one thread's information, kill (interrupt the thread and wait for it to end; fails when it
 * does not end) and stop (main then unbinds and ends). It starts worker threads of its own,
 * which sleep until interrupted, so there are threads to kill. The JVM does not record when a
 * thread was created: a thread the host did not start shows when the host first listed it.
 * Usage: java standin.AdminHost [name [workers]]   (name defaults to "G4CServer", workers to 3)
 */
package standin;

import g4c.dc000.lib.console.AbstractThreadInfo;
import g4c.dc000.lib.console.AdministratableRMIAdapterImpl;
import g4c.dc000.lib.console.AdministratableServer;
import g4c.dc000.lib.console.ThreadInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdminHost implements AdministratableServer {

	/** A thread as the console shows it. */
	public static class HostThreadInfo extends AbstractThreadInfo {
	}

	private final String name;
	private final Registry registry;
	private final AdministratableRMIAdapterImpl adapter;
	private final List<Thread> workers = new ArrayList<Thread>();
	private final Map<Thread, Long> created = new WeakHashMap<Thread, Long>();
	private final CountDownLatch stopped = new CountDownLatch(1);

	public static void main(String[] args) throws Exception {
		AdminHost host = new AdminHost(args.length > 0 ? args[0] : "G4CServer",
				args.length > 1 ? Integer.parseInt(args[1]) : 3);
		System.out.println("bound at rmi://localhost/" + host.name + "; workers " + host.getWorkers()
				+ "; stop it with the console's shutdown");
		host.awaitStop(Long.MAX_VALUE);
		host.close();
		System.out.println("stopped");
	}

	/**
	 * Starts the workers, creates the registry on localhost:1099 and binds the adapter at name.
	 */
	public AdminHost(String name, int workerCount) throws Exception {
		this.name = name;
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		}
		for (int i = 1; i <= workerCount; i++) {
			Thread worker = new Thread(AdminHost::sleepUntilInterrupted, "worker-" + i);
			worker.setDaemon(true);
			synchronized (created) {
				created.put(worker, System.currentTimeMillis());
			}
			worker.start();
			workers.add(worker);
		}
		registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT, null,
				port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress()));
		adapter = new AdministratableRMIAdapterImpl(this);
		registry.rebind(name, adapter);
	}

	private static void sleepUntilInterrupted() {
		try {
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
		}
	}

	/** The ids of the worker threads, as the console shows them. */
	public List<String> getWorkers() {
		List<String> ids = new ArrayList<String>();
		for (Thread worker : workers) {
			ids.add(String.valueOf(worker.getId()));
		}
		return ids;
	}

	public ThreadInfo[] retrieveThreadList() {
		List<ThreadInfo> infos = new ArrayList<ThreadInfo>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			infos.add(info(thread));
		}
		return infos.toArray(new ThreadInfo[0]);
	}

	public ThreadInfo getThreadInfo(String threadId) {
		Thread thread = find(threadId);
		return thread == null ? null : info(thread);
	}

	public void killThread(String threadId) {
		Thread thread = find(threadId);
		if (thread == null) {
			throw new IllegalArgumentException("no live thread " + threadId);
		}
		thread.interrupt();
		try {
			thread.join(2000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (thread.isAlive()) {
			throw new IllegalStateException("thread " + threadId + " did not end");
		}
	}

	public void stopServer() {
		stopped.countDown();
	}

	/** Waits until the console asked the server to stop; false when the time ran out first. */
	public boolean awaitStop(long millis) throws InterruptedException {
		return stopped.await(millis, TimeUnit.MILLISECONDS);
	}

	/** Unbinds the name, unexports the adapter and the registry and ends the workers. */
	public void close() throws Exception {
		try {
			registry.unbind(name);
		} finally {
			// let a call in progress (the shutdown itself) send its answer first
			boolean unexported = false;
			for (int i = 0; i < 50 && !(unexported = UnicastRemoteObject.unexportObject(adapter, false)); i++) {
				Thread.sleep(20L);
			}
			if (!unexported) {
				UnicastRemoteObject.unexportObject(adapter, true);
			}
			UnicastRemoteObject.unexportObject(registry, true);
			for (Thread worker : workers) {
				worker.interrupt();
			}
		}
	}

	private Thread find(String threadId) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (String.valueOf(thread.getId()).equals(threadId)) {
				return thread;
			}
		}
		return null;
	}

	private ThreadInfo info(Thread thread) {
		ThreadInfo info = new HostThreadInfo();
		info.setThreadId(String.valueOf(thread.getId()));
		synchronized (created) {
			Long time = created.get(thread);
			if (time == null) {
				time = System.currentTimeMillis();
				created.put(thread, time);
			}
			info.setCreateTimeMillis(time);
		}
		info.setStatus(thread.getState() + " " + thread.getName());
		return info;
	}
}
