package com.dalrario.store.hbase;

import com.dalrario.bs.message.dto.Message;
import com.dalrario.bs.message.dto.MessageFields;
import com.dalrario.commons.util.LogUtil;
import com.dalrario.store.common.persistence.PersistenceException;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableExistsException;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * HBase configuration, availability and table administration for the HBase DAO.
 */
public final class HBaseUtils {

	private static final Log LOGGER = LogUtil.getLogger(HBaseUtils.class);

	/** Pause between the checks that a table change reached every region. */
	private static final long ALTER_WAIT_MILLIS = 100;

	private HBaseUtils() {
	}

	/**
	 * @param configMap
	 *            the DAO's settings
	 * @return the HBase defaults with the map's {@code hbase.*} entries set
	 */
	public static Configuration getConf(Map<String, Object> configMap) {
		Configuration conf = HBaseConfiguration.create();
		for (Map.Entry<String, Object> entry : configMap.entrySet()) {
			if (entry.getKey().startsWith("hbase.") && entry.getValue() != null) {
				conf.set(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return conf;
	}

	/**
	 * @param conf
	 *            the HBase configuration
	 * @return true when the HBase master answers
	 */
	public static boolean isRunning(Configuration conf) {
		try {
			HBaseAdmin.checkHBaseAvailable(conf);
			return true;
		} catch (Exception e) {
			LOGGER.warn("HBase is not available: " + e);
			return false;
		}
	}

	/**
	 * Creates the table with the message's column families; an existing table is left alone.
	 * 
	 * @param conf
	 *            the HBase configuration
	 * @param message
	 *            the message whose column families the table gets
	 * @param tableName
	 *            the table name
	 * @param configMap
	 *            the DAO's settings (not read: the table gets HBase's defaults)
	 * @throws PersistenceException
	 *             when HBase fails
	 */
	public static void createTable(Configuration conf, Message message, String tableName,
			Map<String, Object> configMap) {
		try (Connection connection = ConnectionFactory.createConnection(conf);
				Admin admin = connection.getAdmin()) {
			TableName name = TableName.valueOf(tableName);
			if (admin.tableExists(name)) {
				return;
			}
			HTableDescriptor table = new HTableDescriptor(name);
			for (String family : getColumnFamilies(message)) {
				table.addFamily(new HColumnDescriptor(family));
			}
			admin.createTable(table);
			LOGGER.info("Created table " + tableName);
		} catch (TableExistsException e) {
			LOGGER.debug("Table " + tableName + " was created meanwhile", e);
		} catch (IOException e) {
			throw new PersistenceException("Unable to create table " + tableName, e);
		}
	}

	/**
	 * Adds to the table those of the families it lacks, and waits until every region has them.
	 * 
	 * @param conf
	 *            the HBase configuration
	 * @param tableName
	 *            the table name
	 * @param families
	 *            the families the table must have
	 * @throws PersistenceException
	 *             when HBase fails
	 */
	public static void updateColumnFamilies(Configuration conf, String tableName,
			Set<String> families) {
		try (Connection connection = ConnectionFactory.createConnection(conf);
				Admin admin = connection.getAdmin()) {
			TableName name = TableName.valueOf(tableName);
			HTableDescriptor table = admin.getTableDescriptor(name);
			for (String family : families) {
				if (!table.hasFamily(Bytes.toBytes(family))) {
					admin.addColumn(name, new HColumnDescriptor(family));
					LOGGER.info("Added column family " + family + " to table " + tableName);
				}
			}
			while (admin.getAlterStatus(name).getFirst() > 0) {
				Thread.sleep(ALTER_WAIT_MILLIS);
			}
		} catch (IOException e) {
			throw new PersistenceException("Unable to add column families to " + tableName, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new PersistenceException("Interrupted while altering " + tableName, e);
		}
	}

	/**
	 * @param message
	 *            the message
	 * @return the column families of its fields
	 */
	public static Set<String> getColumnFamilies(Message message) {
		Set<String> families = new LinkedHashSet<String>();
		for (MessageFields field : message.getFields()) {
			families.add(field.getFieldAlias().getColumnFamily());
		}
		return families;
	}

	/**
	 * Closes the table, logging a failure.
	 * 
	 * @param table
	 *            the table, or null
	 */
	public static void closeQuietly(HTableInterface table) {
		if (table != null) {
			try {
				table.close();
			} catch (IOException e) {
				LOGGER.warn("Unable to close table", e);
			}
		}
	}
}
