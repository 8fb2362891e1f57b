package com.dalrario.store.hbase;

import com.dalrario.commons.util.LogUtil;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;

/**
 * One HBase connection, made on first use and shared by the tables it hands out.
 */
public class HBaseConnection {

	private static final Log LOGGER = LogUtil.getLogger(HBaseConnection.class);

	private final Configuration conf;

	private HConnection connection;

	/**
	 * @param conf
	 *            the HBase configuration the connection is made with
	 */
	public HBaseConnection(Configuration conf) {
		this.conf = conf;
	}

	/**
	 * @return the connection, made on the first call
	 * @throws IOException
	 *             when it cannot be made
	 */
	public synchronized HConnection getConnection() throws IOException {
		if (connection == null) {
			connection = HConnectionManager.createConnection(conf);
		}
		return connection;
	}

	/**
	 * Closes the connection, if one was made.
	 */
	public synchronized void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				LOGGER.warn("Unable to close the HBase connection", e);
			}
			connection = null;
		}
	}
}
