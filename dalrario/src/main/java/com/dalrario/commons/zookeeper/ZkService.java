package com.dalrario.commons.zookeeper;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.commons.util.LogUtil;
import com.dalrario.core.exception.ServiceUnavailableException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

/**
 * The one ZooKeeper client of the JVM, connected to the servers of setting zk.hosts. It creates
 * the nodes that bolts register at and tells their delegates of each change.
 */
public final class ZkService {

	private static final Log LOGGER = LogUtil.getLogger(ZkService.class);
	private static final int SESSION_TIMEOUT_MILLIS = 30000;
	private static final int CONNECT_WAIT_SECONDS = 15;
	private static ZkService instance;
	private final ZooKeeper zooKeeper;

	private ZkService(String hosts) throws IOException, InterruptedException {
		final CountDownLatch connected = new CountDownLatch(1);
		zooKeeper = new ZooKeeper(hosts, SESSION_TIMEOUT_MILLIS, new Watcher() {
			@Override
			public void process(WatchedEvent event) {
				if (event.getState() == Event.KeeperState.SyncConnected) {
					connected.countDown();
				}
			}
		});
		if (!connected.await(CONNECT_WAIT_SECONDS, TimeUnit.SECONDS)) {
			zooKeeper.close();
			throw new IOException("No connection to ZooKeeper at " + hosts);
		}
		LOGGER.info("Connected to ZooKeeper at " + hosts);
	}

	/**
	 * Connects on the first call.
	 * 
	 * @return the shared client
	 * @throws ServiceUnavailableException
	 *             when ZooKeeper cannot be reached
	 */
	public static synchronized ZkService getInstance() {
		if (instance == null) {
			try {
				instance = new ZkService(ConfigReader.getConfigurations().getConfiguration("zk.hosts"));
			} catch (IOException e) {
				throw new ServiceUnavailableException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new ServiceUnavailableException(e);
			}
		}
		return instance;
	}

	/**
	 * Creates the node and its parents when absent and watches its data: each change calls the
	 * delegate with the new data, and the node is watched again.
	 * 
	 * @param pathInfo
	 *            the node
	 * @param delegate
	 *            told of each change
	 */
	public void createAndRegisterAtNode(ZKPathInfo pathInfo, ZkDelegate delegate) {
		String path = pathInfo.getPath();
		try {
			int slash = 0;
			while (slash >= 0) {
				slash = path.indexOf('/', slash + 1);
				String node = slash < 0 ? path : path.substring(0, slash);
				if (zooKeeper.exists(node, false) == null) {
					try {
						zooKeeper.create(node, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
					} catch (KeeperException.NodeExistsException createdMeanwhile) {
						LOGGER.debug("Created meanwhile: " + node);
					}
				}
			}
			zooKeeper.getData(path, new NodeWatcher(path, delegate), null);
			LOGGER.info("Registered at ZooKeeper node " + path);
		} catch (KeeperException e) {
			throw new ServiceUnavailableException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceUnavailableException(e);
		}
	}

	/**
	 * @param pathInfo
	 *            the node
	 * @return the node's data, null when the node is absent
	 */
	public byte[] getData(ZKPathInfo pathInfo) {
		try {
			return zooKeeper.getData(pathInfo.getPath(), false, null);
		} catch (KeeperException.NoNodeException e) {
			return null;
		} catch (KeeperException e) {
			throw new ServiceUnavailableException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceUnavailableException(e);
		}
	}

	/**
	 * Watches one node for one delegate; ZooKeeper watches fire once, so each event sets the
	 * watch again before the delegate is called.
	 */
	private final class NodeWatcher implements Watcher {
		private final String path;
		private final ZkDelegate delegate;

		NodeWatcher(String path, ZkDelegate delegate) {
			this.path = path;
			this.delegate = delegate;
		}

		@Override
		public void process(WatchedEvent event) {
			if (event.getType() == Event.EventType.None) {
				return;
			}
			byte[] data = null;
			try {
				try {
					data = zooKeeper.getData(path, this, null);
				} catch (KeeperException.NoNodeException deleted) {
					// Watches for the node to come back.
					zooKeeper.exists(path, this);
				}
			} catch (KeeperException e) {
				LOGGER.error("Unable to watch " + path + " again", e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			delegate.execute(event, data);
		}
	}
}
