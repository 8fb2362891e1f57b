package com.dalrario.commons.zookeeper;

import org.apache.zookeeper.WatchedEvent;

/**
 * Told of each change to a ZooKeeper node it is registered at through
 * {@link ZkService#createAndRegisterAtNode(ZKPathInfo, ZkDelegate)}.
 */
public interface ZkDelegate {

	/**
	 * Called on each change of the node.
	 * 
	 * @param event
	 *            the ZooKeeper event
	 * @param data
	 *            the node's data after the change, null when the node is gone
	 */
	void execute(WatchedEvent event, byte[] data);
}
