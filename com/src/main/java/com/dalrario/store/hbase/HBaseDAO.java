/*
 * Writes batches of record maps into HBase tables. The constructor builds an HBase configuration
 * and a connection from the supplied properties. persist hands the records to prepareInsert, which
 * checks each record against its schema from SchemaMetadata, builds one Put per record, and picks
 * a target table name by evaluating the configured tableNameExpression. The Puts are grouped under
 * a key built from tenant, table and message name, and persist then sends each group through
 * bulkFlush. bulkFlush creates a missing table or adds missing column families and retries the
 * write. The list returned from persist holds only the failure entries that prepareInsert
 * recorded.
 */
package com.dalrario.store.hbase;

import com.google.common.collect.ArrayListMultimap;
import com.dalrario.bs.message.api.IExpressionEvaluator;
import com.dalrario.bs.message.dto.Message;
import com.dalrario.bs.message.dto.MessageFields;
import com.dalrario.bs.message.dto.MessageGroup;
import com.dalrario.bs.message.impl.JSExpressionEvaluator;
import com.dalrario.bs.metadata.impl.SchemaMetadata;
import com.dalrario.commons.util.LogUtil;
import com.dalrario.core.exception.RecordParsingException;
import com.dalrario.persistence.common.service.impl.AbstractPersistenceDAO;
import com.dalrario.store.common.persistence.DataTypeConvertor;
import com.dalrario.store.common.persistence.PersistenceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.TableNotFoundException;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.RetriesExhaustedWithDetailsException;
import org.apache.hadoop.hbase.regionserver.NoSuchColumnFamilyException;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * The Class HBaseDAO.
 * 
 */
public class HBaseDAO extends AbstractPersistenceDAO {

	/** The Constant ERROR_OCCURRED_WHILE_ACCESSING_TABLE. */
	private static final String ERROR_OCCURRED_WHILE_ACCESSING_TABLE = "Error occurred while accessing table : ";

	/** The Constant PERSIST_OPERATION_INTERRUPTED. */
	private static final String PERSIST_OPERATION_INTERRUPTED = "Persist operation interrupted : ";

	/** The Constant LOGGER. */
	private static final Log LOGGER = LogUtil
			.getLogger(HBaseDAO.class);

	/** The expression evaluator. */
	private final IExpressionEvaluator expressionEvaluator = new JSExpressionEvaluator();

	/**
	 * Returns the same map passed to the constructor; prepareInsert reads "tableNameExpression"
	 * from it, and bulkFlush passes it to HBaseUtils.createTable.
	 */
	public Map<String, Object> getConfigMap() {
		return configMap;
	}

	/**
	 * Replacing the map later does not rebuild hbaseConf or hBaseConnection, which the constructor
	 * derives only once.
	 */
	public void setConfigMap(Map<String, Object> configMap) {
		this.configMap = configMap;
	}

	/** The config map. */
	private Map<String, Object> configMap = null;

	/** The hbase configuration object. */
	private Configuration hbaseConf = null;

	/**
	 * HBase connection.
	 */
	private HBaseConnection hBaseConnection = null;
	
	/**
	 * Instantiates a new h base dao.
	 * 
	 * @param hbaseProperties
	 *            the HBase properties
	 */
	public HBaseDAO(final Map<String, Object> hbaseProperties) {
		// The order matters: configMap must be set before HBaseUtils.getConf reads it, and the
		// connection is built from the resulting configuration.
		setConfigMap(hbaseProperties);
		hbaseConf = HBaseUtils.getConf(configMap);
		hBaseConnection = new HBaseConnection(hbaseConf);
	}

	public boolean isRunning() {
		// Delegates the liveness check to HBaseUtils, using the configuration built at
		// construction.
		return HBaseUtils.isRunning(hbaseConf);
	}

	/**
	 * Bulk flush.
	 * 
	 * @param message
	 *            the message
	 * @param tableName
	 *            the table name
	 * @param toPersist
	 *            the to persist
	 * @return the number of records
	 * @throws PersistenceException
	 *             the persistence exception
	 */
	private int bulkFlush(Message message, String tableName,
			List<Put> toPersist) {

		// Stays null until a table handle is obtained; the inner finally closes whichever handle
		// this variable holds at exit.
		HTableInterface hTableInterface = null;

		try {
			try {
				// Any exception from the first lookup is treated as a missing table: the table is
				// created from the message schema, and the lookup is retried once after a pause.
				hTableInterface = hBaseConnection.getConnection().getTable(
						tableName);
			} catch (Exception tableNotFoundException) {
				LOGGER.warn("Table not exists : " + tableName,
						tableNotFoundException);
				HBaseUtils.createTable(hbaseConf, message, tableName, configMap);
				/*
				 * Retry after 1 sec.
				 */
				try {
					// Waits one second before the second lookup; an interrupt ends the flush with
					// a PersistenceException.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LOGGER.debug("Interrupted... ", e);
					throw new PersistenceException(PERSIST_OPERATION_INTERRUPTED
							+ e);
				}
				try {
					hTableInterface = hBaseConnection.getConnection().getTable(
							tableName);
				} catch (IOException e) {
					throw new PersistenceException(
							ERROR_OCCURRED_WHILE_ACCESSING_TABLE + tableName, e);
				}
			}
			/*
			 * Table found. Persist all records.
			 */
			try {
				// Sends the whole batch in one call, so a group of Puts succeeds or fails together
				// from this method's point of view.
				hTableInterface.put(toPersist);
			} catch (TableNotFoundException tableNotFoundException) {
				try {
					// On a missing table at write time, the table is created and the same handle
					// retries the put once; any failure there is wrapped.
					LOGGER.warn("Table not exists : " + tableName
							);
					LOGGER.debug("WARNING - Table not found : " + tableName,
							tableNotFoundException);
					HBaseUtils.createTable(hbaseConf, message, tableName, configMap);
					hTableInterface.put(toPersist);
				} catch (Exception e) {
					throw new PersistenceException(PERSIST_OPERATION_INTERRUPTED
							+ e);
				}
			} catch (IllegalArgumentException illegalArgumentException) {
				// An invalid request is not retried; it is rethrown as a PersistenceException and
				// aborts the flush.
				LOGGER.error("Invalid request , Skipping... ",
						illegalArgumentException);
				throw new PersistenceException(illegalArgumentException);
			} catch (MasterNotRunningException masterNotRunningException) {
				throw new PersistenceException(
						"HBase master not running - Error occurred while persisting records in : "
								+ tableName, masterNotRunningException);
			} catch (IOException ioException) {
				/*
				 * Check for Table and column family specific exceptions.
				 */
				if (ioException instanceof RetriesExhaustedWithDetailsException) {
					// Only the first cause of the retry-exhausted exception is inspected to choose
					// between the table-creation path and the column-family path.
					RetriesExhaustedWithDetailsException re = (RetriesExhaustedWithDetailsException) ioException;

					if (!re.getCauses().isEmpty()
							&& re.getCause(0) instanceof TableNotFoundException) {
						/*
						 * Create table.
						 */
						try {
							// If table creation fails here, the original ioException is reported
							// with a message saying the schema seems invalid.
							HBaseUtils.createTable(hbaseConf, message, tableName,
									configMap);
						} catch (Exception e) {
							throw new PersistenceException(
									"It seems, the " + tableName
											+ " schema is invalid ", ioException);
						}
						/*
						 * Retry after 1 sec.
						 */
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							throw new PersistenceException(
									PERSIST_OPERATION_INTERRUPTED + e);
						}
						// The old handle is closed before it is replaced, so the finally block
						// only has the new handle left to close.
						HBaseUtils.closeQuietly(hTableInterface);
						try {
							hTableInterface = hBaseConnection.getConnection()
									.getTable(tableName);
						} catch (IOException e) {
							throw new PersistenceException(
									ERROR_OCCURRED_WHILE_ACCESSING_TABLE
											+ tableName, e);
						}
						try {
							hTableInterface.put(toPersist);
						} catch (IOException e) {
							LOGGER.error("Error in getting HTable: ", e);
							throw new PersistenceException(
									"Unable to get HTable" + tableName,
									ioException);
						}
						// Returns early with the batch size; the finally block still closes the
						// reopened handle.
						return toPersist.size();
					} else if (!re.getCauses().isEmpty()
							&& re.getCause(0) instanceof NoSuchColumnFamilyException) {
						/*
						 * Update table to add new column families
						 */
						HBaseUtils.updateColumnFamilies(hbaseConf, tableName,
								HBaseUtils.getColumnFamilies(message));
						try {
							// Retries on the same handle after HBaseUtils adds the column families
							// taken from the message schema.
							hTableInterface.put(toPersist);
							return toPersist.size();
						} catch (IOException e) {
							throw new PersistenceException(
									"Error occurred while persisting records in "
											+ tableName, ioException);
						}
					}
				}
				// Any other IOException, or a retry-exhausted exception whose first cause matches
				// neither case, ends up here.
				throw new PersistenceException(ioException);
			} finally {
				HBaseUtils.closeQuietly(hTableInterface);
			}
		} catch (RuntimeException e) {
			// PersistenceException passes through unchanged; every other runtime exception is
			// wrapped with a generic message.
			if (e instanceof PersistenceException) {
				throw e;
			}
			throw new PersistenceException(
					"Error occurred while persisting records ", e);
		}
		// The count is simply the size of the list passed in, for example 3 Puts gives 3.
		return toPersist.size();
	}

	public List<Map<String, Object>> persist(
			final List<Map<String, Object>> recordList) {

		// The same metadata instance is passed to prepareInsert, so schema lookups in both phases
		// use one source.
		SchemaMetadata schemaMetadata = SchemaMetadata.getInstance();

		List<Map<String, Object>> responseList = new ArrayList<Map<String, Object>>();

		/*
		 * Store batch of records in HBase
		 */
		ArrayListMultimap<String, Put> storeBatchesOfRecordsInHBase = ArrayListMultimap
				.create();

		// Perform single bulk flush operation on HBase for one MessageFormat.

		prepareInsert(recordList, schemaMetadata, responseList,
				storeBatchesOfRecordsInHBase);

		// The sum across all batches is used only for the log line below.
		int persistedRecNum = 0;
		for (String bulkRequestKey : storeBatchesOfRecordsInHBase.keySet()) {

			// A key such as "t1#logs_a#logs" splits into tenant "t1", table "logs_a" and message
			// type "logs", matching the order set in prepareBulkRequestKey.
			String[] requestElements = bulkRequestKey.split("#");

			String tenantId = requestElements[0];
			String batchTableName = requestElements[1];
			String messageType = requestElements[2];

			// The schema is looked up again by the message name stored in the key, so that
			// bulkFlush can create tables or column families from it.
			Message message = schemaMetadata.getMessage(tenantId, messageType);

			// Perform batch of records insert into HBase table
			try {
				// The first failing batch stops the loop: earlier batches are already written and
				// later ones are not attempted.
				persistedRecNum += bulkFlush(message, batchTableName,
						storeBatchesOfRecordsInHBase.get(bulkRequestKey));
			} catch (Exception exception) {
				throw new PersistenceException(exception);
			}
		}

		LOGGER.info("Records persisted successfully in HBase.");

		LOGGER.info("Number of records persisted : " + persistedRecNum);

		// Records written successfully never appear here; only the failure entries added in
		// prepareInsert do.
		return responseList;
	}

	/**
	 * Prepare insert.
	 * 
	 * @param recordList
	 *            the record list
	 * @param schemaMetadata
	 *            the schema metadata
	 * @param responseList
	 *            the response list
	 * @param storeBatchesOfRecordsInHBase
	 *            the store batches of records in H base
	 */
	@SuppressWarnings("unchecked")
	private void prepareInsert(List<Map<String, Object>> recordList,
			SchemaMetadata schemaMetadata,
			List<Map<String, Object>> responseList,
			ArrayListMultimap<String, Put> storeBatchesOfRecordsInHBase) {

		// The label lets failures inside the column loop skip the whole record instead of just one
		// column.
		records: for (Map<String, Object> inputRecordMap : recordList) {

			// Records without a tenantId, a message type, or a timestamp value are logged and
			// skipped, and they add no entry to responseList.
			String tenantId = (String) inputRecordMap.get("tenantId");

			if (tenantId == null) {
				LOGGER.error("Record can't be persisted, tenantId field required.");
				LOGGER.error("Record : " + inputRecordMap);
				continue;
			}

			String tableName = (String) inputRecordMap.get("saxMessageType");

			if (StringUtils.isEmpty(tableName)) {
				LOGGER.error("Record can't be persisted, saxMessageType field required.");
				LOGGER.error("Record : " + inputRecordMap);
				continue;
			}

			// The lower-cased name is used for the schema lookup, for conversion error messages,
			// and as the starting column family.
			String originalTableName = tableName.toLowerCase();

			Message message = schemaMetadata.getMessage(tenantId,
					originalTableName);

			if (message == null) {
				LOGGER.error("Record can't persisted, Schema not found for message ["
						+ originalTableName + "]");
				LOGGER.error("Record : " + inputRecordMap);
				continue;
			}

			MessageGroup messageGroup = message.getMessageGroup();

			String timeStampColumn = message.getTimestampColumn();

			if (inputRecordMap.get(timeStampColumn) == null) {
				LOGGER.error("Record can't be persisted, " + timeStampColumn
						+ " field required.");
				LOGGER.error("Record : " + inputRecordMap);
				continue;
			}

			// String.valueOf turns any value type into text, for example a Long 42 becomes "42",
			// before millisecond conversion.
			String timestamp = String.valueOf(inputRecordMap.get(timeStampColumn));

			String rowId = null;
			try {
				rowId = getKey(inputRecordMap, message);
			} catch (RecordParsingException rpe) {
				LOGGER.error("Record can't persist, error occurred while generating row-key; "
						+ rpe.getMessage());
				LOGGER.error("Record : " + inputRecordMap);
				continue;
			}

			// Unlike the other checks, a null row key throws and aborts the whole persist call.
			if (rowId == null) {

				LOGGER.error("Invalid rowId in Record : " + inputRecordMap);
				throw new PersistenceException("Invalid RowID ");
			}

			String timestampms = null;
			try {
				// A timestamp that cannot be converted adds a failure entry keyed by the row id,
				// then moves on to the next record.
				timestampms = generateTimeStampInMillis(tenantId,
						originalTableName, timestamp, schemaMetadata);
			} catch (RecordParsingException rpe) {
				LOGGER.error("Record can't persist, error occurred while parsing timestamp column : "
						+ rpe.getMessage());
				LOGGER.error("Record : " + inputRecordMap);
				responseList
						.add(prepareFailedRecord(
								tenantId,
								rowId,
								this.getClass().getCanonicalName(),
								"Record can't persist, error occurred while parsing timestamp column : "
										+ rpe.getMessage()));
				continue;
			}
			
			String colFamilyNameOriginal = originalTableName;

			// String.getBytes uses the platform default charset to encode the row key.
			Put putdata = new Put(rowId.getBytes());

			Map<String, Object> aliasValueMap = new HashMap<String, Object>();

			for (String columnName : message.getColumnsStoredInPersistence()) {

				byte[] value = null;
				Object objValue = inputRecordMap.get(columnName);
				MessageFields messageField = message.getMessageField(columnName);
				// Each column's family comes from its field alias, so one record can write to
				// several families.
				colFamilyNameOriginal = messageField.getFieldAlias()
						.getColumnFamily();

				// Columns that are absent or null add no cell.
				if ((objValue != null) && inputRecordMap.containsKey(columnName)) {

					try {
						if (objValue instanceof Map) {
							// Nested maps are written as a string by the inherited mapper before
							// byte conversion.
							objValue = mapper.writeValueAsString(objValue);
						}
					} catch (Exception exception) {
						LOGGER.error("Record can't persist, error occurred while parsing nested field '"
								+ columnName + "' ;" + exception.getMessage());
						responseList
								.add(prepareFailedRecord(
										tenantId,
										rowId,
										this.getClass().getCanonicalName(),
										"Record can't persist, error occurred while parsing nested field '"
												+ columnName + "' ;"));
						continue records;
					}

					// The stored value for the timestamp column is the converted millisecond
					// string rather than the raw input.
					if (timeStampColumn.equalsIgnoreCase(columnName)) {
						// Update timestamp value in the desired format
						objValue = timestampms;
					}

					try {
						// getBytes throws RecordParsingException for number format errors but
						// returns null for other runtime errors, so this call can yield null.
						value = getBytes(originalTableName, objValue,
								messageField);

					} catch (RecordParsingException e) {
						LOGGER.error("Record can't persist, error occurred while parsing;"
								+ e.getMessage());
						responseList
								.add(prepareFailedRecord(
										tenantId,
										rowId,
										this.getClass().getCanonicalName(),
										"Record can't persist, error occurred while parsing;"));
						continue records;
					}
					
					/*
					 * Check whether value should be encrypted or not
					 */
					if(Boolean.parseBoolean(messageField.getFieldAlias().getEncrypt())){
						/*
						 *  value will be encrypted
						 */
						try {
							// Runs only when the alias's encrypt setting parses as "true" in any
							// letter case; a null or other value means no encryption.
							value = aesUtils.encrypt(value);
						} catch(RecordParsingException e){
							LOGGER.error("Record can't persist, Error occurred while encrypting the data of field: "+ columnName + "; " +e.getMessage());
							LOGGER.error("Record : " + inputRecordMap);
						    responseList
									.add(prepareFailedRecord(
											tenantId,
											rowId,
											this.getClass().getCanonicalName(),
											"Record can't persist, error occurred while encrypting the data of the field;"));
						    continue records;
						}
					} 

					// Bindings use the raw input value, not the converted or encrypted bytes; for
					// the timestamp column this is still the original value, because the input map
					// is updated only after the loop.
					aliasValueMap.put(messageField.getAliasName(),
							inputRecordMap.get(messageField.getName()));
					
					// Each cell is stored under the alias family, with the alias name as the
					// qualifier.
					putdata.add(Bytes.toBytes(colFamilyNameOriginal),
							Bytes.toBytes(messageField.getAliasName()), value);
				}
			}

			// A record whose columns were all absent or null produces an empty Put and is dropped.
			if (putdata.size() == 0) {
				LOGGER.debug("Ignoring since record is empty : "
						+ inputRecordMap);
				continue;
			}

			// The caller's own map is changed, and its timestamp field now holds the millisecond
			// string.
			inputRecordMap.put(message.getTimestampColumn(), timestampms);

			Map<String, Object> bindings = expressionEvaluator
					.createBindings(
							messageGroup,
							aliasValueMap,
							(String) configMap
									.get("tableNameExpression"));
			// The evaluated name is lower-cased, so an expression that yields "Logs_A" targets
			// table "logs_a".
			String hbaseTableName = expressionEvaluator.evaluate(
					(String) configMap
							.get("tableNameExpression"),
					bindings).toLowerCase();

			// Puts that share a tenant, table and message name collect in one list in input order,
			// and that list becomes a single bulkFlush call.
			storeBatchesOfRecordsInHBase.put(prepareBulkRequestKey(tenantId,
					message.getMessageName(), hbaseTableName), putdata);
		}
	}

	/**
	 * Returns the byte array of value.
	 * 
	 * @param tableName
	 *            the table name
	 * @param value
	 *            the value
	 * @param messageField
	 *            the message column meta data
	 * @return the bytes
	 */
	private byte[] getBytes(String tableName,
			Object value, MessageFields messageField) {

		try {
			// The field alias's data type name is mapped through SchemaMetadata.COLUMNDATATYPE to
			// choose the conversion.
			return DataTypeConvertor
					.toBytes(
							value,
							SchemaMetadata.COLUMNDATATYPE.get(messageField
									.getFieldAlias().getDataType()));
		} catch (NumberFormatException e) {
			// Converted to RecordParsingException so that prepareInsert records a failure entry
			// and skips the record.
			throw new RecordParsingException("Invalid data format for field : "
					+ messageField.getName() + " in message format :  "
					+ tableName + "." + e.getMessage());
		} catch (RuntimeException e) {
			// Other runtime errors are only logged here, and the caller keeps going with a null
			// value.
			LOGGER.error("No schema found for field :  "
					+ messageField.getName() + " in message format :  "
					+ tableName + "  ,Ignoring.. ", e);
			return null;
		}
	}

	/**
	 * Prepare bulk request key.
	 * 
	 * @param tenantId
	 *            the tenant id
	 * @param messageName
	 *            the message name
	 * @param evaluatedName
	 *            the evaluated name
	 * @return the string
	 */
	private String prepareBulkRequestKey(String tenantId, String messageName,
			String evaluatedName) {
		LOGGER.debug("inside prepareBulkRequestKey method for tenantId::"
				+ tenantId);
		// The field order tenant, evaluated table and message name must match the split positions
		// that persist reads.
		StringBuffer buffer = new StringBuffer(tenantId);
		buffer.append("#").append(evaluatedName);
		buffer.append("#").append(messageName);
		LOGGER.debug("bulkRequestKey formed for message:: " + messageName
				+ " and evaluated name:: " + evaluatedName + " is::"
				+ buffer.toString());
		return buffer.toString();
	}

	 protected void closeConnection(){
		 // Closes the connection created in the constructor; nothing in this class opens it again.
		 hBaseConnection.closeConnection();
	 }


	
}
