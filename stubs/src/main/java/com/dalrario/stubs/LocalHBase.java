package com.dalrario.stubs;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

/**
 * A real single-process HBase for running the HBase job on one machine. It stands in for an
 * HBase installation, which is not to be had here: HBase's own mini cluster (HBaseTestingUtility,
 * from hbase-testing-util) with its HDFS, one master, one region server and its ZooKeeper on
 * localhost at the port given as argument (the next free one when that is taken: the ready line
 * tells). Its data lives in a temporary folder, removed when the process ends.
 * 
 * Usage: {@code LocalHBase PORT}. Prints a line when ready; runs until killed.
 */
public final class LocalHBase {

	private LocalHBase() {
	}

	/**
	 * @param args
	 *            the ZooKeeper port
	 * @throws Exception
	 *             when the cluster does not start
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: LocalHBase PORT");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		// The Hadoop test jars' log4j.properties logs every step to standard output; Java 17 adds
		// harmless warnings.
		LogManager.getRootLogger().setLevel(Level.ERROR);
		final Path data = Files.createTempDirectory("localhbase");
		System.setProperty("test.build.data.basedirectory", data.toString());
		final HBaseTestingUtility hbase = new HBaseTestingUtility();
		hbase.getConfiguration().setInt("test.hbase.zookeeper.property.clientPort", port);
		hbase.startMiniCluster();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					hbase.shutdownMiniCluster();
					Files.deleteIfExists(data);
				} catch (Exception e) {
					System.err.println("LocalHBase shutdown: " + e);
				}
			}
		});
		System.out.println("LocalHBase ready: hbase.zookeeper.quorum=localhost, "
				+ "hbase.zookeeper.property.clientPort=" + hbase.getZkCluster().getClientPort());
		Thread.currentThread().join();
	}
}
