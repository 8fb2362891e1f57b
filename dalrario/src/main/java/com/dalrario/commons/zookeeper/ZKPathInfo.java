package com.dalrario.commons.zookeeper;

/**
 * A ZooKeeper node given as parent path and node name, e.g. "/BOLT" and "parser".
 */
public class ZKPathInfo {

	private final String parentPath;
	private final String nodeName;

	/**
	 * @param parentPath
	 *            absolute path of the parent, e.g. "/BOLT"
	 * @param nodeName
	 *            name of the node under it
	 */
	public ZKPathInfo(String parentPath, String nodeName) {
		this.parentPath = parentPath;
		this.nodeName = nodeName;
	}

	/**
	 * @return the node's absolute path, e.g. "/BOLT/parser"
	 */
	public String getPath() {
		return parentPath + "/" + nodeName;
	}
}
