/*
 * Provides the base for the pipeline's Storm bolts by wrapping a subclass's init and process hooks
 * with setup, monitoring, per-stream filtering, emission and error publishing. Storm calls
 * declareOutputFields first, and it builds streamIdFilterInfoMap from emitStreamIds. prepare reads
 * that map to register filter criteria, calls init, and registers with ZooKeeper. Each execute
 * then runs process inside a timer and the exception handling. Subclasses read input with
 * getTraceMessage, send output with emit, which applies each stream's filter query, and
 * acknowledge with ack. ZooKeeper change callbacks arrive in execute(WatchedEvent, byte[]) and
 * refresh configMap while the bolt runs.
 */
package com.dalrario.storm.core.bolt;

import backtype.storm.Config;
import backtype.storm.Constants;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.commons.config.IConfiguration;
import com.dalrario.commons.exception.GenericException;
import com.dalrario.commons.util.CompressionUtils;
import com.dalrario.commons.util.CompressionUtils.COMPRESSION_TYPE;
import com.dalrario.commons.util.HttpRequestInfo;
import com.dalrario.commons.util.HttpUtils;
import com.dalrario.commons.util.LogUtil;
import com.dalrario.commons.zookeeper.ZKPathInfo;
import com.dalrario.commons.zookeeper.ZkComponentService;
import com.dalrario.commons.zookeeper.ZkDelegate;
import com.dalrario.commons.zookeeper.ZkService;
import com.dalrario.core.exception.ApplicationException;
import com.dalrario.core.exception.ApplicationRuntimeException;
import com.dalrario.core.exception.ServiceUnavailableException;
import com.dalrario.core.model.TraceMessage;
import com.dalrario.core.storm.model.FilterCriteriaInfo;
import com.dalrario.core.storm.model.StreamIdFilterInfo;
import com.dalrario.core.storm.model.StreamIdInfo;
import com.dalrario.notification.metrics.Instrumentation;
import com.dalrario.storm.core.hook.MetricReporterInitializer;
import com.dalrario.storm.core.hook.SAXBoltTaskHook;
import com.dalrario.storm.core.hook.SelfTestabilityBoltHook;
import com.dalrario.storm.core.util.PipelineErrorServiceUtil;
import com.dalrario.storm.core.util.ScopeVariableHelper;
import com.dalrario.storm.core.util.TraceMessageUtil;
import com.dalrario.udf.executor.UDFExecuter;
import com.dalrario.udf.util.UDFUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import net.minidev.json.JSONObject;
import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.zookeeper.WatchedEvent;

/**
 * Implements ZkDelegate so that the ZooKeeper registrations made during prepare can call back into
 * execute(WatchedEvent, byte[]) when watched data changes.
 */
public abstract class AbstractSAXBolt extends BaseRichBolt implements ZkDelegate {
	private static final long serialVersionUID = -1852671163430981893L;
	private static final Log LOGGER = LogUtil.getLogger(AbstractSAXBolt.class);
	private static final IConfiguration CONFIG_READER = ConfigReader.getConfigurations();
	/**
	 * Set through setEmitStreamIds before declareOutputFields runs; entries that share a stream id
	 * are merged into one StreamIdFilterInfo by initializeStreamIdFilterInfo.
	 */
	private List<StreamIdInfo> emitStreamIds;
	private Map<String, Object> configMap;
	/**
	 * Error handling is switched on when this map merely contains the key isErrorHandlingRequired;
	 * the value stored under that key is never read.
	 */
	private Map<String, Object> errorConfigMap;
	/**
	 * Created in prepare only when sax.monitoring.flag is set; every later metric call checks the
	 * same flag before touching it.
	 */
	private Instrumentation ins = null;
	protected OutputCollector collector = null;
	private String messageTypeId = "tracemessage";
	protected boolean isSelfTestability = false;
	protected String topologyName;
	protected String componentName;
	private static final String REGEX_START_TAG = "<regex>";
	private static final String REGEX_END_TAG = "</regex>";
	private static final String REGEX_PATTERN = "REGEX_PATTERN_";
	/**
	 * Per-instance map from REGEX_PATTERN_n placeholders to their field:pattern text, filled by
	 * setRegexFields during prepare and read by applyRegex on every filtered emit.
	 */
	private Map<String, String> regexFieldMap = new HashMap<String, String>();
	/**
	 * Static, so it is shared by every bolt instance in the worker JVM and keyed by component
	 * name, and synchronized since executors prepare and filter on their own threads. filterData()
	 * reads only this component's entry.
	 */
	private static Map<String,List<StreamIdFilterInfo>> streamIdFilterInfoListByComponentMap=Collections.synchronizedMap(new HashMap<String,List<StreamIdFilterInfo>>());	
	/**
	 * Keyed by stream id and built in declareOutputFields; prepare, emit and emitOnErrorStream all
	 * read it, so it must have been filled before any of them run.
	 */
	private Map<String,StreamIdFilterInfo> streamIdFilterInfoMap;
	protected String tenantId;
	protected UDFExecuter udfExecuter;
	/**
	 * Config keys whose values are expressions evaluated per message in reloadConfigMap; while the
	 * list is empty, reloadConfigMap just copies configMap.
	 */
	protected List<String> expKeyList=new ArrayList<String>();
	protected static final String STAMPING_MESSAGE="Exception due to Stamping Field";
	private String expiration;
	private boolean isErrorHandlingRequired=true;
	/**
	 * Static, so it is shared by every bolt in the worker JVM; prepare reads and updates it
	 * together with componentPerWorkerList under the class lock.
	 */
	protected static volatile boolean  isWorkerHistoryPublished=false;
	protected static volatile List<String> componentPerWorkerList=new ArrayList<String>();
	/**
	 * Read once when the instance is constructed; controls only whether execute logs failing
	 * messages, not whether they are published.
	 */
	protected boolean isErrorLoggingEnabled=Boolean.parseBoolean(CONFIG_READER.getConfiguration("error.logging.enabled"));
	protected String uniqueName;
	static {
		//Make sure we are initializing the Storm Metrics Reporter
		MetricReporterInitializer.getInstance();
	}
	/**
	 * This is a call back method. It is always call when worker is created. During 
	 * worker creation it is used for initialize the bolt's attributes e.g. TopologyName, 
	 * ComponenetName, and uniqueName etc. Also call abstract method init for developer. 
	 */
	@Override
	public final void prepare(@SuppressWarnings("rawtypes") Map stormConf, TopologyContext context,OutputCollector collector){		
		String isMonitoringRequired = CONFIG_READER.getConfiguration("sax.monitoring.flag");
		LOGGER.info("Monitoring enabled: " + isMonitoringRequired);

		//Getting topologyName
		topologyName = (String) stormConf.get(Config.TOPOLOGY_NAME);
		componentName = context.getThisComponentId();
		// uniqueName joins the topology name, a random number from 0 to 4999 and System.nanoTime
		// with no separators, e.g. "orders" + 42 + 987654321 gives "orders42987654321". It is
		// handed to UDFExecuter and prefixes the expression keys in reloadConfigMap.
		long random = (new Random()).nextInt(5000);
		long timeStamp = System.nanoTime();
		this.uniqueName = this.topologyName + random + timeStamp;
		
		//Initialize Error handling
		if (MapUtils.isNotEmpty(errorConfigMap) && errorConfigMap.containsKey("isErrorHandlingRequired")) {
			PipelineErrorServiceUtil.init(topologyName, errorConfigMap);
			expiration = (String) errorConfigMap.get("expiration");
		} else {
			isErrorHandlingRequired = false;
		}

		// Any failure from here on is published when error handling is on and rethrown as
		// ApplicationRuntimeException, so prepare fails instead of leaving a half-initialised
		// bolt.
		try {
			//Updating Pipeline History json in data fabric
			if(CONFIG_READER.getBoolean("isWokerAuditHistoryEnabled")){
				// The class lock makes the static check and append of the history one step for
				// the executors that prepare at once in this worker.
				synchronized (AbstractSAXBolt.class) {
					updatePipelineHistoryJson(context);
				}
			}
			
			if ("true".equalsIgnoreCase(isMonitoringRequired)) {
				String monitoringComponentName = topologyName + ".processors."+componentName;
				context.addTaskHook(new SAXBoltTaskHook(monitoringComponentName));
				String hostName = InetAddress.getLocalHost().getHostName();
				LOGGER.info("HostName: "+ hostName);
				// Dots and slashes in the host name are replaced so the host stays a single
				// segment of the dot-separated namespace. For example, host a.b with task 7 gives
				// sax.app.<topology>.processors.<component>.a##^b.7.
				hostName = hostName.replace(".", "##^");
				hostName = hostName.replace("/", "#^#");
				String namespace = "sax.app." + monitoringComponentName +"." + hostName +"."+context.getThisTaskId();
				LOGGER.info("Namespace: "+ namespace);
				ins = new Instrumentation(namespace);
				LOGGER.info("Added Monitoring hook");
			}
			// Self-test hooks are added only for the topology named SelfTestPipeline;
			// isSelfTestability is never set to true anywhere else in this class.
			if("SelfTestPipeline".equalsIgnoreCase(topologyName)){
				isSelfTestability=true;
			}
			if (isSelfTestability) {
				SelfTestabilityBoltHook hook = new SelfTestabilityBoltHook(
						componentName);
				hook.setMessageTypeId(messageTypeId);
				context.addTaskHook(hook);
				LOGGER.info("Added SelfTestability hook");
			}
			// The collector is stored before init, so a subclass can already emit or ack from
			// inside init.
			this.collector=collector;
			LOGGER.info("ConfigMap for "+componentName+":"+" "+configMap);
			// init runs before the filters, the ZooKeeper registration and the variable map are
			// set up, so inside init configMap does not yet hold svMap and udfExecuter is still
			// unset.
			init(stormConf, context, collector);
			initializeFilter(streamIdFilterInfoMap);
			createAndRegisterBolt();
			intializeVariableMap();
			// expfldlst is a comma-separated list of config keys split without trimming; a
			// UDFExecuter is created only when this list is non-empty.
			if(configMap!=null && configMap.get("expfldlst")!=null){
				String expFldLst=String.valueOf(configMap.get("expfldlst"));
				if(null!=expFldLst && !expFldLst.isEmpty()){
					this.expKeyList=Arrays.asList(expFldLst.split(","));
					this.udfExecuter = new UDFExecuter(uniqueName, componentName, this.configMap);
				}
			}
			if(configMap!=null && configMap.get("mvelfnclist")!=null){
				String funcJSON=String.valueOf(configMap.get("mvelfnclist"));
				// The mvelfnclist functions are loaded only when expfldlst has already produced a
				// udfExecuter; otherwise the entry is ignored.
				if(null!=funcJSON && !funcJSON.isEmpty() && null != udfExecuter){	
					udfExecuter.init(configMap);
				}	
			}
		} catch (ServiceUnavailableException infra) {
			LOGGER.error("Infra error while bolt intialization", infra);
			if (isErrorHandlingRequired) {
				PipelineErrorServiceUtil.publishErrorMessage(tenantId, topologyName, componentName, this.getClass(), infra, expiration);
			}
			throw new ApplicationRuntimeException(infra);
		}  catch (Exception e) {
			LOGGER.error("Error in bolt intialization", e);
			if (isErrorHandlingRequired) {
				PipelineErrorServiceUtil.publishErrorMessage(tenantId, topologyName, componentName, this.getClass(), e, expiration);
			}
			throw new ApplicationRuntimeException(e);
		}
	}
	/**
	 * Each developer has to override this method. This method provide the 
	 * stormConfig, context and collector for pipeline execution. 
	 * @param stormConf
	 * @param context
	 * @param collector
	 */
	protected abstract void init(@SuppressWarnings("rawtypes") Map stormConf,TopologyContext context,OutputCollector collector);
	/**
	 * This method initialize variables and StreamIdFilterInfo instances and add them in map
	 * for apply filters on revecied fields.
	 * 
	 */	
	private void initializeFilter(Map<String,StreamIdFilterInfo> streamIdFilterInfoMap){
		try{
			// Only streams with applyFilter set are kept, and the list is stored only when
			// non-empty, so a component with no filters has no map entry and filterData lets every
			// message through.
			List<StreamIdFilterInfo> streamIdFilterInfoList=new ArrayList<StreamIdFilterInfo>();
			if (MapUtils.isNotEmpty(streamIdFilterInfoMap)) {
				for (Map.Entry<String, StreamIdFilterInfo> entry : streamIdFilterInfoMap.entrySet()) {
					StreamIdFilterInfo streamIdFilterInfo = entry.getValue();
					if(streamIdFilterInfo.getApplyFilter()){
						// Rewrites each criterion's query in place, so filterData later sees
						// placeholders instead of the regex blocks.
						setRegexFields(streamIdFilterInfo.getFilterCriteria());
						streamIdFilterInfoList.add(streamIdFilterInfo);
					}
				}
				if(CollectionUtils.isNotEmpty(streamIdFilterInfoList)){
					streamIdFilterInfoListByComponentMap.put(componentName,streamIdFilterInfoList);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Exception while processing events", e);
			throw new ApplicationRuntimeException(e);
		}	
	}
	/**
	 * This method replace regex query with REGEX_PATTERN_+counter value and 
	 * add them in regexFieldMap. 
	 * 
	 */	
	private void setRegexFields(List<FilterCriteriaInfo> filterCriteriaInfoList) {
		for (FilterCriteriaInfo filterCriteriaInfo : filterCriteriaInfoList) {
			String filterQuery = filterCriteriaInfo.getFilterQuery();
			String[] regexFieldArray = StringUtils.substringsBetween(filterQuery,REGEX_START_TAG, REGEX_END_TAG);
			// Each <regex>field:pattern</regex> block is swapped for a placeholder, and the block
			// text is kept in regexFieldMap. For example, "<regex>city:^N.*</regex> && x > 1"
			// becomes "REGEX_PATTERN_0 && x > 1", with REGEX_PATTERN_0 mapped to "city:^N.*". The
			// placeholders are numbered across all criteria, and the rewritten query is written
			// back into the criterion.
			if (!ArrayUtils.isEmpty(regexFieldArray)) {
				for (int i = 0; i < regexFieldArray.length; i++) {
					String regexFieldIndex = REGEX_PATTERN + regexFieldMap.size();
					filterQuery = StringUtils.replace(filterQuery,REGEX_START_TAG + regexFieldArray[i] + REGEX_END_TAG,regexFieldIndex);
					regexFieldMap.put(regexFieldIndex, regexFieldArray[i]);
				}
				filterCriteriaInfo.setFilterQuery(filterQuery);
				LOGGER.info("REGEX FIELD MAP: " + regexFieldMap);
			}
		}
	}	
	
	/**
	 * This method is a call back method. This is execute when any event is received. 
	 * It called the process method for any received event. 
	 */
	public final void execute(Tuple tuple){
		// The flag is read again on every tuple rather than cached from prepare.
		String isMonitoringRequired = CONFIG_READER.getConfiguration("sax.monitoring.flag");
		try {
			if ("true".equals(isMonitoringRequired)) {
				ins.startTimer("processed.timer");
			}
			process(tuple);
		} catch (Exception e) {
			// Infrastructure failures are published as environment errors and the method returns
			// without metering a business failure or emitting on the error stream.
			if(e instanceof ServiceUnavailableException){
				try {
					if (isErrorHandlingRequired) {
						publishEnvErrorMessage(getTraceMessage(tuple).getJsonData());
					}
				} catch (ApplicationException appEx) {
					LOGGER.error("Infra error while data processing: ", appEx);
				}
				return;
			}
			// This meter counts every other exception, including the stamping exception that is
			// otherwise ignored below.
			if ("true".equals(isMonitoringRequired)) {
				ins.meter("businessFailure.window");
			}
			try {
				// The STAMPING_MESSAGE exception comes from getTraceMessage when this component
				// has already handled the message and has re-emitted it, so it is neither
				// published nor logged.
				if (!STAMPING_MESSAGE.equalsIgnoreCase(e.getMessage())) {
					if(isErrorHandlingRequired){
						publishErrorMessageOnErrorStream(e,tuple);
					}
					if(isErrorLoggingEnabled){
						LOGGER.error("Exception in processing for data: " + getTraceMessageReplica(tuple), e);
					}
				}
			} catch (ApplicationException appEx) {
				LOGGER.error("Error while publishing error messages on errorStreamId: ", appEx);
			}
		}finally{
			if ("true".equals(isMonitoringRequired)) {
				ins.endTimer("processed.timer");
			}
		}
	}
	
	/**
	 * All developer has to override this method. This method provide event and its context
	 * information for processing.
	 * @param tuple
	 * @throws ApplicationException
	 */
	protected abstract void process(Tuple tuple)throws ApplicationException;
	
	/**
	 * This method is used for filtering a TraceMessage based on given filter
	 * criteria.
	 *
	 * @param traceMessage
	 * @param emitStreamId
	 * @return Boolean
	 * @throws ApplicationException 
	 */
	private boolean filterData(TraceMessage traceMessage,String emitStreamId) throws ApplicationException {
		// Defaults to true, so a message passes when this component has no filters, the stream has
		// none, or no criterion matches the message's saxMessageType.
		boolean isFilter = true;
		try {
			String messageTypeId = (String)traceMessage.getJsonData().get(
					"saxMessageType");
			if(streamIdFilterInfoListByComponentMap.get(componentName)!=null){
				List<StreamIdFilterInfo> streamIdFilterInfoList=streamIdFilterInfoListByComponentMap.get(componentName);
				for(StreamIdFilterInfo streamIdFilterInfo:streamIdFilterInfoList){
					// Only the first filter entry for the stream and the first criterion whose
					// message type matches are evaluated; the two breaks end both loops after that
					// evaluation.
					if(emitStreamId.equals(streamIdFilterInfo.getEmitStreamId())){
						List<FilterCriteriaInfo> filterCriteriaInfoList = streamIdFilterInfo.getFilterCriteria();
						for(FilterCriteriaInfo filterCriteriaInfo:filterCriteriaInfoList){
							if(messageTypeId.equals(filterCriteriaInfo.getMessage())){
								String filterQuery = filterCriteriaInfo.getFilterQuery();
								// Placeholders are turned into literal booleans before evaluation.
								// For example, with city "New York", "REGEX_PATTERN_0 && x > 1"
								// becomes "true && x > 1" and is then evaluated as "@{true && x >
								// 1}" against the message JSON.
								if (filterQuery.contains(REGEX_PATTERN)
										&& regexFieldMap != null && regexFieldMap.size() != 0) {
									filterQuery = applyRegex(filterQuery,traceMessage.getJsonData());
								}
								isFilter = (Boolean) UDFUtils.evalTemplate("@{" + filterQuery + "}",
										traceMessage.getJsonData());
								// A negated criterion inverts the evaluated result, so a true
								// query then blocks the emit.
								isFilter = filterCriteriaInfo.isFilterNegate() ? !isFilter : isFilter;
								break;
							}
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			// The failure is rethrown as an ApplicationException carrying the message JSON, which
			// execute then publishes with the rest of the error data.
			LOGGER.error("Exception while processing events", e);
			throw new ApplicationException(
					this.getClass().getCanonicalName(),
					"Exception while processing events :", e,traceMessage.getJsonData());
		}
		LOGGER.info("Exit filter method with FilterValue: "+isFilter);
		return isFilter;
	}
	/**
	 * Each developer has to call this method for all receieved events. This method emits
	 * an event to the next subsequent bolt in the topology based on the applied filters.
	 * @param tuple
	 * @param traceMessage
	 * @throws ApplicationException
	 */
	protected void emit(Tuple tuple, TraceMessage traceMessage) throws ApplicationException {
		// Streams whose id starts with saxErrorStream are skipped here; only emitOnErrorStream
		// sends on them.
		for (String streamId : streamIdFilterInfoMap.keySet()) { 
			if(streamId.startsWith("saxErrorStream")){
				continue;
			}			
			StreamIdFilterInfo streamIdFilterInfo = streamIdFilterInfoMap.get(streamId);
			List<String> outputFields = streamIdFilterInfo.getOutputFields();
			// A stream with no output fields emits nothing, because Storm expects one value for
			// each declared field.
			if (CollectionUtils.isNotEmpty(outputFields)) {
				Values values = new Values();
				boolean isEmitRequired = true;
				// Values are added in the order of outputFields, the same list declareOutputFields
				// declared for this stream, so each position matches its declared field.
				for (String outputField : outputFields) {
					if ("tracemessage".equalsIgnoreCase(outputField)) {
						// The filter runs only when the tracemessage field is reached; any values
						// already added for this stream are discarded if the filter rejects the
						// message.
						if (streamIdFilterInfo.getApplyFilter()) {
							if (!filterData(traceMessage, streamId)) {
								isEmitRequired = false;
								break;
							}
						}
						// getEmitValue also stamps this component into the message before it is
						// optionally compressed.
						values.add(getEmitValue(traceMessage));
					} else if("emitTime".equalsIgnoreCase(outputField)){
						values.add(System.currentTimeMillis());
					}else {
						// Any other field is looked up directly in the message JSON, and a missing
						// key yields a null value.
						values.add(traceMessage.getJsonData().get(outputField));
					}
				}
				// anchor.enable is read on every stream of every emit. Anchored emits pass the
				// input tuple so that Storm links the new tuple to it for acking.
				boolean anchorFlag =Boolean.parseBoolean(CONFIG_READER.getConfiguration("anchor.enable"));
				if (isEmitRequired) {
					LOGGER.info("Emitting data to StreamId:: " + streamId);
					// defaultStream is declared with declare() in declareOutputFields, so it is
					// emitted without a stream id; every other stream is emitted by its id.
					if(!"defaultStream".equals(streamId) && anchorFlag)
						this.collector.emit(streamId,tuple, values);
					else if	(!"defaultStream".equals(streamId) && !anchorFlag)
						this.collector.emit(streamId,values);
					else if	("defaultStream".equals(streamId) && anchorFlag)
						this.collector.emit(tuple,values);
					else							
						this.collector.emit(values);						
				}
			}
		}
	}
	/**
	 * Each developer has to call this method after emitting successful tuple. .
	 * @param tuple
	 */
	protected void ack(Tuple tuple) {
		// Subclasses must call this once per input tuple; errorLogging also calls it before
		// rethrowing.
		this.collector.ack(tuple);
	}
	/**
	 * This method contains the code to publish the error message on message service.
	 * @param jsonData
	 */
	protected void publishErrorMessage(JSONObject jsonData) {
		String isMonitoringRequired = CONFIG_READER.getConfiguration("sax.monitoring.flag");
		if ("true".equals(isMonitoringRequired)) {
			ins.meter("businessFailure.window");
		}
		// Metering happens regardless, but the message is published only when error handling was
		// enabled in prepare.
		if (isErrorHandlingRequired) {
			PipelineErrorServiceUtil.publishErrorMessage(tenantId, topologyName, componentName, jsonData, expiration);
		}
	}
	/**
	 * This method contains the code to creates the value to be emitted.
	 * @param traceMessage
	 * @return Obj
	 * @throws ApplicationException
	 */
	public Object getEmitValue(TraceMessage traceMessage) throws ApplicationException{
		// The compression type is read from configuration on every call; when none is set, the
		// TraceMessage object itself is emitted.
		COMPRESSION_TYPE COMPRESSION = COMPRESSION_TYPE.getCompressionType(CONFIG_READER.getConfiguration("tracemessage.compression"));
		//adding the component name on traceMessage for stamping feature, once for all its streams
		if(!traceMessage.getStampingData().contains(componentName))
			traceMessage.getStampingData().add(componentName);		
		
		if(null!=COMPRESSION){
			try {
				return CompressionUtils.compress(traceMessage, COMPRESSION);
			} catch (IOException ioException) {
				LOGGER.error(ioException.getMessage(), ioException);
				throw new ApplicationException(this.getClass().getCanonicalName(),ioException.getMessage(),ioException);
			}catch(Exception exception){
				LOGGER.error(exception.getMessage(), exception);
				throw new ApplicationException(this.getClass().getCanonicalName(),exception.getMessage(),exception);
			}
		}else{
			return traceMessage;
		}
	}
	/**
	 * This method contains the code to creates the value to be emitted.
	 * @param traceMessage
	 * @return Obj
	 * @throws ApplicationException
	 */
	public Object getErrorEmitValue(TraceMessage traceMessage) throws ApplicationException{
		// Same conversion as getEmitValue but without stamping, so a message sent to an error
		// stream does not mark this component as having handled it.
		COMPRESSION_TYPE COMPRESSION = COMPRESSION_TYPE.getCompressionType(CONFIG_READER.getConfiguration("tracemessage.compression"));
		if(null!=COMPRESSION){
			try {
				return CompressionUtils.compress(traceMessage, COMPRESSION);
			} catch (IOException ioException) {
				LOGGER.error(ioException.getMessage(), ioException);
				throw new ApplicationException(this.getClass().getCanonicalName(),ioException.getMessage(),ioException);
			}catch(Exception exception){
				LOGGER.error(exception.getMessage(), exception);
				throw new ApplicationException(this.getClass().getCanonicalName(),exception.getMessage(),exception);
			}
		}else{
			return traceMessage;
		}
	}
	/**
	 * This method contains the code to get the TraceMessage instance .
	 * @param tuple
	 * @return traceMessage
	 * @throws ApplicationException
	 */
	
	public TraceMessage getTraceMessage(Tuple tuple) throws ApplicationException{
		
		String fieldName="tracemessage";
		// The configured compression must match what the sender used; if it does not, the cast
		// below fails and the ClassCastException branch reports it.
		COMPRESSION_TYPE COMPRESSION = COMPRESSION_TYPE.getCompressionType(CONFIG_READER.getConfiguration("tracemessage.compression"));
		TraceMessage traceMessage=null;
		try{
			if(null!=COMPRESSION){
				byte[] input=(byte[])tuple.getValueByField(fieldName);
				traceMessage=(TraceMessage)CompressionUtils.deCompress(input, COMPRESSION);
			}else{
				traceMessage=(TraceMessage)tuple.getValueByField(fieldName);
			}	
			// A message already stamped with this component is passed straight back to emit and
			// then rejected with STAMPING_MESSAGE, which execute recognises and does not treat as
			// an error.
			if(traceMessage.getStampingData().contains(componentName)){
				emit(tuple, traceMessage);
				throw new ApplicationException(this.getClass().getCanonicalName(), STAMPING_MESSAGE);
			}
			// The copy made by TraceMessageUtil.copyMessage is returned instead of the object held
			// by the tuple.
			return TraceMessageUtil.copyMessage(traceMessage);
		}catch(ClassCastException exception){
			// An upstream component can place an ApplicationException in the tracemessage field;
			// that exception is rethrown unchanged instead of being reported as a cast failure.
			if(tuple.getValueByField(fieldName) instanceof ApplicationException){
				throw (ApplicationException)tuple.getValueByField(fieldName);
			}else{
				throw new ApplicationException(this.getClass().getCanonicalName(),"Unable to get the message data."+exception.getMessage(),exception);
			}
		} catch(Exception exception){
			// ApplicationExceptions, including the stamping one, pass through unwrapped so execute
			// can still see the STAMPING_MESSAGE text.
			if(exception instanceof ApplicationException){
				throw (ApplicationException)exception;
			}else{
				throw new ApplicationException(this.getClass().getCanonicalName(),"Unable to get the message data."+exception.getMessage(),exception);
			}
		}
		
	}
	/**
	 * This method provide the value which passed on emit call.
	 * @param obj
	 * @return Object
	 * @throws ApplicationException
	 */
	public Object getEmitValue(Object obj) throws ApplicationException{
		// Uses the message.compression key, separate from tracemessage.compression, so arbitrary
		// values and trace messages can be compressed differently.
		COMPRESSION_TYPE MSGCOMPRESSION = COMPRESSION_TYPE.getCompressionType(CONFIG_READER.getConfiguration("message.compression"));
		if(null!=MSGCOMPRESSION){
			try {
				return CompressionUtils.compress(obj, MSGCOMPRESSION);
			} catch (IOException exception) {
				throw new ApplicationException(this.getClass().getCanonicalName(),"Exception occurred while emitting value :"+exception.getMessage(),exception);
			} catch(Exception exception){
				throw new ApplicationException(this.getClass().getCanonicalName(),"Exception occurred while emitting value :"+exception.getMessage(),exception);
			}
		}else{
			return obj;
		}
	}
	/**
	 * This method provide the value which passed on emit call to its original value.
	 * @param tuple, fieldName
	 * @return Object
	 * @throws ApplicationException
	 */
	public Object getEmitedObject(Tuple tuple,String fieldName) throws ApplicationException{
		Object obj=null;
		// Inverse of getEmitValue(Object): the receiver must use the same message.compression
		// setting that the sender used.
		COMPRESSION_TYPE MSGCOMPRESSION = COMPRESSION_TYPE.getCompressionType(CONFIG_READER.getConfiguration("message.compression"));
		try{
			if(null!=MSGCOMPRESSION){
				byte[] input=(byte[])tuple.getValueByField(fieldName);
				obj=CompressionUtils.deCompress(input, MSGCOMPRESSION);
			}else{
				obj=tuple.getValueByField(fieldName);
			}
			return obj;
		}catch(Exception exception){
			throw new ApplicationException(this.getClass().getCanonicalName(),"Exception while decompressing object :",exception);
		}
	}	
	/**
	 * This method check whether received tuple is tick tuple or not. If tuple is not
	 * tick tuple then method return false otherwise return true.
	 * @param tuple
	 * @return  boolean
	 */
	protected static boolean isTickTuple(Tuple tuple) {
	    // Tick tuples come from Storm's system component on its tick stream, and both ids must
	    // match.
	    return Constants.SYSTEM_COMPONENT_ID.equals(tuple.getSourceComponent()) && Constants.SYSTEM_TICK_STREAM_ID.equals(tuple.getSourceStreamId());
	}
	
	/**
	 * Get component configured parameters for tick tuple frequency in seconds.
	 * 
	 * @return the component configuration.
	 */
	public Map<String, Object> getComponentConfiguration() {
		Config conf = new Config();
		// tick.freq.secs must be stored as a String that holds an integer. For example, "30" asks
		// Storm to send this bolt a tick tuple every 30 seconds, and without the key an empty
		// Config is returned.
		if(null!=configMap && null!=configMap.get("tick.freq.secs")){
			int tickFrequencyInSeconds=Integer.parseInt((String)configMap.get("tick.freq.secs"));
			conf.put(Config.TOPOLOGY_TICK_TUPLE_FREQ_SECS, tickFrequencyInSeconds);
		}
		return conf;
	}
	
	private void initializeStreamIdFilterInfo() {
		// Merges entries by stream id. For example, entries for s1 with fields [tracemessage] from
		// component A and [tracemessage, emitTime] from component B become one entry with the
		// union of the fields in HashSet order and component ids [A, B]. applyFilter and the
		// criteria of the first entry are kept.
		streamIdFilterInfoMap = new HashMap<String, StreamIdFilterInfo>();
		for (StreamIdInfo streamIdInfo : emitStreamIds) {
			String streamId = streamIdInfo.getEmitStreamId();

			if (streamIdFilterInfoMap.containsKey(streamId)) {
				StreamIdFilterInfo streamIdFilterInfo = streamIdFilterInfoMap.get(streamId);
				streamIdFilterInfo.getOutputFields().addAll(streamIdInfo.getOutputFields());
				Set<String> outputFieldSet = new HashSet<String>(streamIdFilterInfo.getOutputFields());
				streamIdFilterInfo.setOutputFields(new ArrayList<String>(outputFieldSet));
				// The ids are copied into a new ArrayList because the list from Arrays.asList is
				// fixed-size and would reject add.
				List<String> componentIds = new ArrayList<String>(streamIdFilterInfo.getComponentIds());
				componentIds.add(streamIdInfo.getComponentId());
				streamIdFilterInfo.setComponentIds(componentIds);
			} else {
				StreamIdFilterInfo streamIdFilterInfo = new StreamIdFilterInfo(
						streamId,
						streamIdInfo.getOutputFields(),
						streamIdInfo.getApplyFilter(),
						Arrays.asList(streamIdInfo.getComponentId()),
						streamIdInfo.getFilterCriteria());

				streamIdFilterInfoMap.put(streamId, streamIdFilterInfo);
			}
		}
	}
	/**
	 * This method declare output fields of all emit event streams on which event is
	 * emitted by developer. These fields are use by Storm framework for event distribution
	 * in subsequent bolt of storm topology.
	 * @param OutputFieldsDeclarer
	 */
	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// The map is rebuilt on each call, so emitStreamIds must be set before Storm asks for the
		// declared fields.
		initializeStreamIdFilterInfo();
		for (String streamId : streamIdFilterInfoMap.keySet()) { 
			List<String> outputFields = streamIdFilterInfoMap.get(streamId).getOutputFields();
			if (!"defaultStream".equals(streamId)) {
				declarer.declareStream(streamId, new Fields(outputFields));
			} else {
				// defaultStream maps onto Storm's default stream, which emit then reaches by
				// calling emit without a stream id.
				declarer.declare(new Fields(outputFields));
			}
		}
	}
	
	/**
	 * This method matches the passed pattern with the given text.
	 *
	 * @param pattern
	 * @param text
	 * @return boolean
	 */
	private boolean matchPattern(String pattern, String text) {
		boolean isMatched = false;
		if (null != text) {
			// Pattern.matches needs the whole text to match, not just a part of it; a null text
			// never matches.
			isMatched = Pattern.matches(pattern, text);
		}
		return isMatched;
	}

	/**
	 * This method parses the regex parameters, applies regex on each parameter
	 * and replaces its value with true/false in the filter query.
	 *
	 * @param query
	 * @param jsonObject
	 * @return String
	 */
	private String applyRegex(String query, JSONObject jsonObject) {
		// Every placeholder in the map is substituted, including those that belong to other
		// criteria; those are simply absent from this query, so replacing them has no effect.
		for (String regexFieldIndex : regexFieldMap.keySet()) {
			 boolean isMatched=false;
			// Map values have the form field:pattern and are split on the first ':'.
			String regexField = regexFieldMap.get(regexFieldIndex).split(":", 2)[0];
			String regexPattern = regexFieldMap.get(regexFieldIndex).split(":", 2)[1]; 
			// A field missing from the message leaves isMatched false, and a present value is cast
			// to String before matching.
			String data = null;
			if(jsonObject.containsKey(regexField)){
				data = (String) jsonObject.get(regexField);
				isMatched = matchPattern(regexPattern, data); 
			}
			query = StringUtils.replace(query, regexFieldIndex,String.valueOf(isMatched));
		}
		LOGGER.info("Query After Pattern Matched: " + query); 
		return query;
	}	
	
	
	
	private void createAndRegisterBolt() {
		// Registers this bolt as delegate on the /BOLT node named after the component, so changes
		// there reach execute(WatchedEvent, byte[]).
		ZKPathInfo pathInfo = new ZKPathInfo("/BOLT", componentName);
		ZkService.getInstance().createAndRegisterAtNode(pathInfo, this);
	}
	
	private void updateBoltConfigMap(){
		LOGGER.info("Inside updateBoltConfigMap method: ");

		// ZooKeeper values overwrite keys of the same name in configMap but never remove any.
		// Failures are only logged, and whatever was already applied stays in place.
		try {
			if (null != configMap) {
				ZkComponentService service = ZkComponentService.getInstance();
				HashMap<String, Map<String, String>> updatedMap = service
						.getComponentConfigMap("/BOLT",
								componentName);
				configMap.putAll(updatedMap);
				if (configMap.get("expfldlst") != null) {
					String expFldLst = String.valueOf(configMap
							.get("expfldlst"));
					if (null != expFldLst && !expFldLst.isEmpty()) {
						
						expKeyList = Arrays.asList(expFldLst.split(","));
					}
				}
				// The executor is re-initialised only if prepare created one; a refresh never
				// creates it.
				if (null != udfExecuter) {
					udfExecuter.init(configMap);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Exception in updateBoltConfigMap " + e);
		}
	}
	
	/**
	 * This method adds the Variable information on the Map.
	 */
	
	protected void intializeVariableMap(){
		try {
			// Registers for the tenant's variable changes and stores the loaded variables under
			// svMap. Failures are only logged, so the bolt starts without svMap.
			if (null != configMap) {
				ScopeVariableHelper helper = new ScopeVariableHelper();
				helper.registerAtZKNode(tenantId, this);
				configMap.put("svMap", helper.loadVariableMapData(tenantId, topologyName));
			}
		} catch (Exception e) {
			LOGGER.error("Exception in intializeVariableMap " + e);
		}
	}

	private void  updateVariableMapData(){
		LOGGER.info("Enter updateVariableMapData method: ");
		try{
			if(null!=configMap){
				ScopeVariableHelper helper = new ScopeVariableHelper();
				configMap.put("svMap", helper.loadVariableMapData(tenantId, topologyName));
				LOGGER.debug("Updated VariableMap: "+ configMap.get("svMap"));
			}
		}catch(Exception ex){
			// Unlike the other refresh paths, a failure here escapes as GenericException, and
			// updateBoltConfigMap is then not reached in execute(WatchedEvent, byte[]).
			throw new GenericException("Error in loading map from Zookeeper",ex);
		}
		LOGGER.info("Exit updateVariableMapData method: ");
	}

	public Object getConfigValue(String expression, JSONObject jsonData){
		return UDFUtils.evalTemplate(expression, jsonData);
	}
	
	/**
	 * Builds a new map on each call, so per-message results never leak into configMap. For
	 * example, with expKeyList [limit] and a message whose saxMessageType is order, the message is
	 * wrapped as {order: message}. limit is then evaluated under the key uniqueName +
	 * componentName + "limit", and every other key is copied unchanged.
	 */
	protected Map<String, Object> reloadConfigMap(JSONObject jsonData) {
		Map<String, Object> confMap = new HashMap<>();
		if (expKeyList.isEmpty()) {
			// no reload required.
			LOGGER.info("Reload is not required. " + jsonData);
			if (MapUtils.isNotEmpty(configMap)) {
				confMap.putAll(configMap);
			}
			return confMap;

		}
		JSONObject jsnData = new JSONObject();
		LOGGER.info("Enter reloadConfigMap method with JsonData: " + jsonData);

		/* making message type as a map key. */
		jsnData.put(jsonData.getAsString("saxMessageType"),
				jsonData);
		try {
			if (MapUtils.isNotEmpty(configMap)) {
				for (Map.Entry<String, Object> entry : configMap.entrySet()) {
					// Without a udfExecuter, even the keys listed in expKeyList are copied
					// unevaluated.
					if (null != udfExecuter && expKeyList.contains(entry.getKey())) {
						Object expVal = udfExecuter.execute(
								uniqueName + componentName + entry.getKey(),
								String.valueOf(entry.getValue()), jsnData);
						confMap.put(entry.getKey(), expVal);

					} else {
						confMap.put(entry.getKey(), entry.getValue());
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.error("Error while reloading configMap: " + ex);
			throw new ApplicationRuntimeException(ex);
		}
		LOGGER.info("Exit reloadConfigMap method");
		return confMap;
	}
	
	
	/**
	 * This method uses for infra error while data processing
	 * @param jsonData
	 */
	protected void publishEnvErrorMessage(JSONObject jsonData) {
		String isMonitoringRequired = CONFIG_READER.getConfiguration("sax.monitoring.flag");
		if ("true".equals(isMonitoringRequired)) {
			ins.meter("envFailure.window");
		}
		// Publishes regardless of isErrorHandlingRequired; execute checks that flag before calling
		// this method.
		PipelineErrorServiceUtil.publishErrorMessage(tenantId, topologyName, componentName, jsonData, expiration);
	}
	
	/**
	 * This method uses for publishing error message on error stream
	 * @param exception
	 * @param tuple
	 * @throws ApplicationException
	 */
	private void publishErrorMessageOnErrorStream(Exception exception, Tuple tuple) throws ApplicationException {
		String className = this.getClass().getCanonicalName();
		// className and errorMessage default to the exception's own values, but when an
		// ApplicationException carries JSON, values already present there win and that same JSON
		// object is written into.
		String errorMessage = exception.getMessage();
		String stackTrace = Arrays.asList(exception.getStackTrace()).toString();
		JSONObject json = new JSONObject();
		if (exception instanceof ApplicationException && null != ((ApplicationException) exception).getJsonData()) {
			json = ((ApplicationException) exception).getJsonData();
			className = PipelineErrorServiceUtil.getValueFromJson(json, "className", className);
			errorMessage = PipelineErrorServiceUtil.getValueFromJson(json, "errorMessage", errorMessage);
		}
		json.put("className", className);
		json.put("errorMessage", errorMessage);
		// For the topology named ErrorSearchPipeline nothing is published or emitted here.
		if (!topologyName.equals("ErrorSearchPipeline")) {
			LOGGER.info("Publishing data to messaging service " + PipelineErrorServiceUtil.getPostMessage(tenantId, topologyName, componentName));
			JSONObject jsonData = new JSONObject();
			className = PipelineErrorServiceUtil.getValueFromJson(json, "className");
			// The stored error message and error stack trace are joined with a space, then trimmed
			// so that an empty part leaves no stray space.
			errorMessage = PipelineErrorServiceUtil.getValueFromJson(json, "errorMessage") + " " +
					PipelineErrorServiceUtil.getValueFromJson(json, "errorStackTrace");
			errorMessage = errorMessage.trim();
			jsonData.put("componentName", componentName);				
			jsonData.put("errorMessage", errorMessage);
			jsonData.put("stackTrace", stackTrace);
			jsonData.put("time", System.currentTimeMillis());
			jsonData.put("tenant", tenantId);
			jsonData.put("topologyName", topologyName);
			jsonData.put("className", className);
			String data = json.getAsString("rawData");
			if (!StringUtils.isBlank(data)) {
				jsonData.put("rawData", data);
			}
			data = json.getAsString("data");
			if (!StringUtils.isBlank(data)) {
				jsonData.put("data", data);
			}
			
			// The raw tuple is read again, without copying or the stamping check. Its stamping
			// list is joined with commas, e.g. [parser, enricher] becomes "parser,enricher".
			TraceMessage traceMessageReplica = getTraceMessageReplica(tuple);
			jsonData.put("stampingData", StringUtils.join(traceMessageReplica.getStampingData(), ","));
			jsonData.put("replayCount", traceMessageReplica.getReplayCount());
			
			TraceMessage traceMessage = new TraceMessage();
			traceMessage.setJsonData(jsonData);
			PipelineErrorServiceUtil.publishErrorMessage(tenantId, topologyName, componentName, jsonData, expiration );
			// The same error JSON is published through PipelineErrorServiceUtil and also emitted
			// on every saxErrorStream stream.
			emitOnErrorStream(traceMessage);
		}
	}
	
	
	protected TraceMessage getTraceMessageReplica(Tuple tuple) throws ApplicationException {
		String fieldName = "tracemessage";
		COMPRESSION_TYPE COMPRESSION = COMPRESSION_TYPE.getCompressionType(CONFIG_READER
				.getConfiguration("tracemessage.compression"));
		TraceMessage traceMessage = null;
		try {	
			if (null != COMPRESSION) {
				byte[] input = (byte[]) tuple.getValueByField(fieldName);
				traceMessage = (TraceMessage) CompressionUtils.deCompress(input, COMPRESSION);
			} else {
				traceMessage = (TraceMessage) tuple.getValueByField(fieldName);
			}
			return traceMessage;
		} catch (Exception exception) {
			throw new ApplicationException(this.getClass().getCanonicalName(), "Unable to get the message data." + exception.getMessage(), exception);
		}
	}
	
	protected void emitOnErrorStream(TraceMessage traceMessage) throws ApplicationException {
		// Values are built for every stream, but only streams starting with saxErrorStream are
		// emitted on, and those emits are never anchored.
		for (String streamId : streamIdFilterInfoMap.keySet()) {
			List<String> outputFields = streamIdFilterInfoMap.get(streamId).getOutputFields();
			if (CollectionUtils.isNotEmpty(outputFields)) {
				Values values = new Values();
				for (String outputField : outputFields) {
					if ("tracemessage".equalsIgnoreCase(outputField)) {
						values.add(getErrorEmitValue(traceMessage));						
					}else if("emitTime".equalsIgnoreCase(outputField)){
						values.add(System.currentTimeMillis());
					} else {
						values.add(traceMessage.getJsonData().get(outputField));
					}
				}
				LOGGER.info("Emitting data to Error StreamId :: " + streamId);
				if(streamId.startsWith("saxErrorStream"))
					this.collector.emit(streamId, values);
			}
		}
	}
	
	
	public void callUpdateSubsystemHistory(String topologyId, String json){
		// Posts topologyId and the history JSON as form parameters to an endpoint on the
		// configured UI host and port; the response is ignored.
		String endPointUrl = "http://" + CONFIG_READER.getConfiguration("sax.ui.host")+":"+CONFIG_READER.getConfiguration("sax.ui.port")+"/"+"DalraRio"+"/datafabric/setSubsystemHistoryDetails";
		HttpRequestInfo requestInfo = new HttpRequestInfo();
		requestInfo.setMethodType("POST");
		requestInfo.setEndpoint(endPointUrl);
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("topologyId",topologyId);
		params.put("json",json);	
		requestInfo.setParams(params);
		HttpUtils.getResponse(requestInfo);
	}
	
	/**
	 * This method update historyJson and then push that json into data fabric
	 * using UI service
	 * @param context
	 */
	private void updatePipelineHistoryJson(TopologyContext context) {
		// After the first publish in this worker, the check reduces to whether this component name
		// has been recorded yet, so each component publishes once per worker JVM. prepare calls
		// this under the class lock.
		if (!isWorkerHistoryPublished || !componentPerWorkerList.contains(componentName)) {
			JSONObject runningHistoryJson = new JSONObject();	
			JSONObject componentJson = new JSONObject();
			JSONArray runningHistoryJsonArray = new JSONArray();
			
			runningHistoryJson.put("port", context.getThisWorkerPort());

			// Lists this worker's tasks that belong to this component, e.g. "3_7_".
			String thisCompWorkerTask = calculateTaskToComp(context.getTaskToComponent(), context.getThisWorkerTasks());
			runningHistoryJson.put("uptime", System.currentTimeMillis());
			try {
				runningHistoryJson.put("host", InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e) {
				LOGGER.info("Error while seting host AbstractSAXBolt: "+ e);
			}
			runningHistoryJson.put("taskid", thisCompWorkerTask);
			runningHistoryJson.put("killTime", "");		
			// Hardcode seq_no as 1
			runningHistoryJson.put("seq_no", "1");
			
			runningHistoryJsonArray.add(runningHistoryJson);
			//added Topology Name and Component Name for pipeline historyJson
			String topologyId = context.getStormId();
			componentJson.put("runningHistory",runningHistoryJsonArray);
			componentJson.put("topologyName", topologyName);
			componentJson.put("topologyId", topologyId);
			componentJson.put("componentName", componentName);
			componentJson.put("task__ID", context.getThisTaskId());
			LOGGER.info("componentJson: "+ componentJson.toString());
			// call rest for post input data
			callUpdateSubsystemHistory(topologyId, componentJson.toString());
			
			isWorkerHistoryPublished = true;
			componentPerWorkerList.add(componentName);
		}
	}

	/**
	 * For example, worker tasks [3, 4, 7] mapped to parser, sink and parser give "3_7_" for
	 * component parser; a task with no component name is skipped.
	 */
	private String calculateTaskToComp(Map<Integer, String> allCompTaskMap, List<Integer> thisWorkerTasks) {
		String taskIds = "";
		for (int i : thisWorkerTasks) {
			if (StringUtils.isNotEmpty(allCompTaskMap.get(i)) && allCompTaskMap.get(i).equalsIgnoreCase(componentName)) {
				taskIds = taskIds + i + "_";
			}

		}
		return taskIds;
	}
 	
	public String getTenantId() {
		return tenantId;
	}

	/**
	 * tenantId scopes the ZooKeeper variable registration and every published error message.
	 */
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	
	public List<StreamIdInfo> getEmitStreamIds() {
		return emitStreamIds;
	}

	public void setEmitStreamIds(List<StreamIdInfo> emitStreamIds) {
		this.emitStreamIds = emitStreamIds;
	}
	
	public Map<String, Object> getConfigMap() {
		return configMap;
	}

	/**
	 * The map is mutated in place: prepare adds svMap, and ZooKeeper refreshes putAll into it, so
	 * the caller's map changes too.
	 */
	public void setConfigMap(Map<String, Object> configMap) {
		this.configMap = configMap;
	}
	
	public Map<String, Object> getErrorConfigMap() {
		return errorConfigMap;
	}

	public void setErrorConfigMap(Map<String, Object> errorConfigMap) {
		this.errorConfigMap = errorConfigMap;
	}
	
	public String getMessageTypeId() {
		return messageTypeId;
	}

	public void setMessageTypeId(String messageTypeId) {
		this.messageTypeId = messageTypeId;
	}
	@Override
	public void cleanup() {
		super.cleanup();
		// Releases the UDF executor only when prepare created one.
		if (null != udfExecuter) {
			udfExecuter.cleanUp();
		}

	}
	
	@Override
	public void execute(WatchedEvent event, byte[] data) {
		// Every ZooKeeper registration made in prepare names this bolt as its delegate, so any
		// watched change reloads both the variable map and the config map, in that order.
		updateVariableMapData();
		updateBoltConfigMap();
	}
	/**
	 * This method handles the Error logging in case of any exception
	 *
	 * @param className
	 * @param exception
	 * @param traceMessage
	 * @param tuple
	 * @throws ApplicationException
	 */
	public void errorLogging(String className, Exception exception, TraceMessage traceMessage, Tuple tuple)throws ApplicationException
	{
		// The tuple is acked before rethrowing, so Storm does not replay it, and execute then
		// handles the exception. ApplicationExceptions are rethrown as they are, and any other
		// exception is wrapped with the message JSON, so traceMessage must not be null in that
		// case.
		ack(tuple);
		if(exception instanceof ApplicationException){
			throw (ApplicationException)exception;
		}
		if(exception instanceof ServiceUnavailableException){
			throw new ServiceUnavailableException(exception);	
		}
		throw new ApplicationException(className, exception,traceMessage.getJsonData());
	}
}
