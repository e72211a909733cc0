/*
 * Runs one SFP data-monitoring scenario against a base station and writes what it collects to a
 * file. execute reads the arguments, opens or reuses a session, resolves the site configuration,
 * then starts a scenario execution with this object as its SfpDataMonitor listener. The callbacks
 * and execute communicate through the volatile flags stopped, aborted and dataReceived, which
 * execute polls once a second. Each data event is merged into parsedEntries. After the scenario
 * ends, execute either dumps the latest monitor node as XML or builds a tabular report that
 * combines the merged entries with the file the scenario left behind.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.sfp.SfpExporterFactory;
import com.nokia.em.bts.coreasset.application.sfp.SfpReportOptions;
import com.nokia.em.bts.coreasset.application.sfp.model.SfpReportModel;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.LinkAttribute;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParameterId;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpLinkPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParser;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParserSource;
import com.nokia.em.bts.coreasset.application.sfp.parser.NodeParser;
import com.nokia.em.bts.coreasset.application.sfp.report.SfpReportBuilder;
import com.nokia.em.bts.coreasset.application.sfp.report.SfpReportExporter;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioExecution;
import com.nokia.em.bts.coreasset.scenario.ScenarioHandle;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitor;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpMonitorEvent;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.frameworks.raml.RamlElement;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SFPMonitorSingle extends ToolBase implements SfpDataMonitor {

  protected String deviceName;
  protected SiteConfig deviceConfig;

  /**
   * Both the default and the lower bound of the wait, in seconds: execute raises a smaller
   * override to it, so 30 becomes 120.
   */
  private static final int DEFAULT_INTERVAL = 120;

  private int intervalSeconds = DEFAULT_INTERVAL;
  /**
   * When set, the first data event ends the wait loop early instead of waiting out the whole
   * interval.
   */
  private boolean continuous = false;

  // Record state
  protected volatile boolean stopped = false;
  /**
   * aborted is set only by onFailure, while stopped is set by onFinished, onInterrupted and
   * cancel. They are volatile because execute reads them in its polling loops while the callbacks
   * write them.
   */
  protected volatile boolean aborted = false;
  protected volatile boolean dataReceived = false;
  /**
   * Selects dumpMonitorXml over writeSfpReport once data has arrived.
   */
  protected boolean exportRaw = false;

  protected static final String DEFAULT_NAME;
  protected static final String DEFAULT_ID;
  protected static final String DEFAULT_LABEL;

  // Node storage
  protected Node monitorNode;
  /**
   * monitorNode keeps only the latest event's node, replaced on each event. parsedEntries keeps
   * every merged link pair keyed by its id and is replaced as a whole through getAndUpdate.
   */
  protected AtomicReference<Map<String, SfpLinkPair>> parsedEntries;

  // Scenario things
  protected ToolContext session;
  protected ScenarioHandle scenario;

  // The operation result
  protected OperationResult result = null;

  // Node parser
  protected NodeParser entryMerger = null;

  /**
   * Message texts, argument keys and format patterns, filled once by the static initializer
   * through decode. The code refers to them only by index.
   */
  private static final String[] STRINGS;

  static {
    DEFAULT_LABEL = decode("");
    DEFAULT_NAME = decode("");
    DEFAULT_ID = decode("");
    // The size 31 covers the highest index the class reads, STRINGS[30].
    final String[] strings = new String[31];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    strings[6] = decode("");
    strings[7] = decode("");
    strings[8] = decode("");
    strings[9] = decode("");
    strings[10] = decode("");
    strings[11] = decode("");
    strings[12] = decode("");
    strings[13] = decode("");
    strings[14] = decode("");
    strings[15] = decode("");
    strings[16] = decode("");
    strings[17] = decode("");
    strings[18] = decode("");
    strings[19] = decode("");
    strings[20] = decode("");
    strings[21] = decode("");
    strings[22] = decode("");
    strings[23] = decode("");
    strings[24] = decode("");
    strings[25] = decode("");
    strings[26] = decode("");
    strings[27] = decode("");
    strings[28] = decode("");
    strings[29] = decode("");
    strings[30] = decode("");
    STRINGS = strings;
  }

  // Strings are stored XOR-masked with a repeating five-value key
  private static String decode(final String masked) {
    // The key is picked by i % 5, so it repeats every five characters: index 7 uses the case 2
    // key, as index 2 does. Applying the same XOR twice restores the input, so the same routine
    // both masks and unmasks.
    final char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 88;
          break;
        case 3:
          key = 35;
          break;
        default:
          key = 45;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal decoded texts share one instance.
    return new String(chars).intern();
  }


  /**
   * Returns the same OperationResult on every path. Failures set an error code (70 for a missing
   * site configuration, 140 for scenario or output failures, 150 after cancel), and a lost
   * connection is handled by setConnectionFailure.
   */
  @Override
  public OperationResult execute(
      final ToolContext par,
      final ToolRequest req,
      final ToolArguments pars) {

    // Records whether this method created the session itself. Each exit after the connection check
    // passes it to releaseContext, so a caller's session is treated differently from a private
    // one.
    boolean privateSession = false;
    this.readArguments(pars);

    // Read interval override
    if (pars.isSet(STRINGS[10])) {
      // A non-numeric value logs an error and falls back to the default. A value below the default
      // is raised to it after a warning.
      try {
        this.intervalSeconds = Integer.parseInt(pars.getValue(STRINGS[6]));
        if (this.intervalSeconds < DEFAULT_INTERVAL) {
          // Warn user about minimum interval
          ToolLog.warn(STRINGS[3]);
          this.intervalSeconds = DEFAULT_INTERVAL;
        }
      } catch (NumberFormatException ex) {
        ToolLog.error(STRINGS[9]);
        this.intervalSeconds = DEFAULT_INTERVAL;
      }
    }

    // Check for continuous mode and raw export
    this.continuous = pars.isSet(STRINGS[8]);
    this.exportRaw = pars.isSet(STRINGS[11]);

    // Init result and entry storage
    this.result = new OperationResult();
    // Set before the scenario starts because onDataReceived updates this reference. A new map per
    // run keeps entries from an earlier run out of the report.
    this.parsedEntries = new AtomicReference<Map<String, SfpLinkPair>>(new HashMap());

    // Open a private session when none was passed in
    ToolContext session = par;
    // Without a caller's context, one is built from the request's credentials and the connection
    // parameters.
    if (session == null) {
      final String user = req.getUser();
      final String password = req.getPassword();
      @SuppressWarnings("rawtypes")
      final Map props = this.getConnectionParameters(pars);
      session = this.createContext(this.nodeName, user, password, props);
      privateSession = true;
    }
    this.session = session;

    // Check session status
    if (this.session.isConnected()) {
      // Prepare the session
      this.prepareSession(this.session);

      // Get the connection handle
      final BtsConnection con = this.session.getConnection();
      this.deviceConfig = this.session.getSiteConfig();
      // Falls back to loadSiteConfig when the session carries none. If that is null too, the name
      // becomes the STRINGS[5] placeholder, site info is still recorded, and the run ends with
      // code 70.
      if (this.deviceConfig == null) {
        this.deviceConfig = this.loadSiteConfig(
            this.session);
      }
      this.deviceName = ((this.deviceConfig == null) ? STRINGS[5]
          : this.deviceConfig.getName());

      // Set parameters in result
      this.result.setSiteInfo(this.getSiteInfo(this.deviceConfig));
      this.result.setConnectionInfo(this.session.getConnectionInfo());

      // Check for failure
      if (this.deviceConfig == null) {
        ToolLog.error(new StringBuilder(STRINGS[7]).append(this.nodeName).toString());
        this.result.setSuccess(false);
        this.result.setErrorCode(70);
        this.releaseContext(this.session, privateSession);
        return this.result;
      }

      // Start the monitoring scenario
      this.scenario = new ScenarioRunner(
          con);
      // Passing this object registers it as the listener, so the on* callbacks below drive the
      // flags the loops poll.
      final ScenarioExecution handle = this.scenario.createExecution(
          this);
      handle.start();

      // Wait until the interval runs out, the run is aborted or stopped,
      // or, with the continuous option set, data has arrived
      int ct = 0;
      // ct counts seconds from 0 up to intervalSeconds inclusive, so the default 120 allows up to
      // 121 one-second sleeps. An interrupt is swallowed and the count carries on.
      while (ct <= this.intervalSeconds && !this.aborted && !this.stopped
          && !(this.continuous && this.dataReceived)) {
        ++ct;
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e1) {
          // keep waiting
        }
      }
      // onFailure has already marked the result with code 140, so the context is released without
      // calling abort.
      if (aborted) {
        // *** Results already set in onFailure ***
        this.releaseContext(this.session, privateSession);
        return result;
      }
      // Asks the scenario to stop. The next loop then waits for onFinished or onInterrupted
      // (stopped), onFailure (aborted), or cancel.
      handle.abort();

      // Wait until the scenario has stopped or failed
      while (!this.stopped && !this.aborted) {
        try {
          Thread.sleep(1000);
        } catch (final InterruptedException ex2) {
          // keep waiting
        }
      }

      // Check for cancellation or failure
      if (!this.result.isSuccess()) {
        // Reached when the result is already marked failed, for example by cancel (150) or
        // onFailure (140). completeRun is skipped, so no site name is set.
        this.releaseContext(this.session, privateSession);
        return this.result;
      }

      // The labeled block lets the no-data and raw-export branches skip the report while still
      // reaching completeRun, so the site name is set even after the no-data failure.
      end: {
        // Check for event data
        if (!this.dataReceived) {
          ToolLog.error(STRINGS[4]);
          this.result.setSuccess(false);
          this.result.setErrorCode(140);
          break end;
        }

        // Optionally export the data itself instead of the report
        if (exportRaw) {
          // Writes only the most recent event's node, not the merged entries.
          dumpMonitorXml();
          break end;
        }

        // Write the new report
        writeSfpReport();
      }

      this.completeRun();
      this.releaseContext(this.session, privateSession);
      return this.result;
    }

    // Terminate session
    this.setConnectionFailure(this.result, this.session);
    return this.result;
  }

  /**
   * Setting stopped ends both wait loops. The failure mark makes execute return after the second
   * loop, before any output is written.
   */
  @Override
  protected void cancel() {
    // Store result and signal abort
    this.stopped = true;
    this.result.setSuccess(false);
    this.result.setErrorCode(150);
  }



  /**
   * Returns the STRINGS[23] children of the first element in the file the scenario left on the
   * node. A missing file, a load error or a document without elements each log an error and yield
   * an empty list.
   */
  protected List<RamlNode> parseReportFile() {

    // Check for data
    final File data = retrieveFile(this.session, this.scenario);
    if (data == null) {
      ToolLog.error(new StringBuilder(STRINGS[24]).append(this.nodeName).toString());
      return Collections.emptyList();
    }

    if (verbose) {
      // Report location
      ToolLog.debug(new StringBuilder(STRINGS[26]).append(this.nodeName)
          .toString());
    }

    final RamlDocument doc;
    try {
      // Try to load the report
      doc = new RamlDocument(data);
    } catch (final Exception e) {
      // Failed to load report
      ToolLog.error(new StringBuilder(STRINGS[25]).append(this.nodeName).toString(), e);
      return Collections.emptyList();
    } finally {
      // Runs after loading whether or not it succeeded. If immediate deletion fails, the file is
      // left for removal at JVM exit.
      if (!keepTempFiles) {
        if (!data.delete()) {
          data.deleteOnExit();
        }
      }
    }

    // Only the first top-level element is used.
    final List<?> ret = doc.getElements();

    if (ret.isEmpty()) {
      ToolLog.error(new StringBuilder(STRINGS[22]).append(this.nodeName).toString());
      return Collections.emptyList();
    }

    return ((RamlElement) ret.get(0)).getChildren(
        STRINGS[23]);
  }




  /**
   * Any exception from building, importing or writing sets code 140. It is called only after
   * dataReceived, so monitorNode has been set by then.
   */
  protected void dumpMonitorXml() {

    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);

    Document doc;
    try {
      doc = dbf.newDocumentBuilder().newDocument();
      // importNode makes a deep copy because a node can only be appended to the document that owns
      // it.
      doc.appendChild(doc.importNode(this.monitorNode,
          true));

      // Dump the node to an xml file
      final Transformer transf = TransformerFactory.newInstance().newTransformer();
      transf.setOutputProperty(STRINGS[15], STRINGS[14]);
      transf.setOutputProperty(STRINGS[17], "");

      final File output = createOutputFile(STRINGS[16]);
      final Result out = new StreamResult(output);

      transf.transform(new DOMSource(doc), out);
    } catch (final Exception e) {
      ToolLog.error(new StringBuilder(STRINGS[13]).append(this.nodeName).toString());
      this.result.setSuccess(false);
      this.result.setErrorCode(140);
    }
  }


  /**
   * Builds a report model from fixed lists of parameters, measurements and link attributes. It
   * renders labels, rows and units, and exports them to a new output file. Only
   * FileNotFoundException is caught, and it sets code 140.
   */
  protected void writeSfpReport() {

    // Init report components
    final SfpReportOptions options = new SfpReportOptions();
    // 18 is only an initial capacity; the list grows to hold the 23 ids added below.
    final List<SfpParameterId> common = new ArrayList<SfpParameterId>(18);

    common.add(SfpParameterId.VENDOR);
    common.add(SfpParameterId.SERIAL_NUMBER);
    common.add(SfpParameterId.CONNECTOR_TYPE);
    common.add(SfpParameterId.SFP_WAVELENGTH);
    common.add(SfpParameterId.SFP_TRANSMISSION_MODE);
    common.add(SfpParameterId.SFP_TRANSMISSION_RATE);
    common.add(SfpParameterId.TRANSMISSION_DISTANCE);
    common.add(SfpParameterId.MAX_TRANSMISSION_DISTANCE_SMF_KM);
    common.add(SfpParameterId.MAX_TRANSMISSION_DISTANCE_SMF);
    common.add(SfpParameterId.MAX_TRANSMISSION_DISTANCE_50U);
    common.add(SfpParameterId.MAX_TRANSMISSION_DISTANCE_625U);
    common.add(SfpParameterId.MAX_TRANSMISSION_DISTANCE_COPPER);
    common.add(SfpParameterId.MAX_TRANSMISSION_DISTANCE_OM3);
    common.add(SfpParameterId.TX_POWER_HIGH_ALARM_THRESHOLD);
    common.add(SfpParameterId.TX_POWER_LOW_ALARM_THRESHOLD);
    common.add(SfpParameterId.TX_POWER_HIGH_WARNING_THRESHOLD);
    common.add(SfpParameterId.TX_POWER_LOW_WARNING_THRESHOLD);
    common.add(SfpParameterId.RX_POWER_HIGH_ALARM_THRESHOLD);
    common.add(SfpParameterId.RX_POWER_LOW_ALARM_THRESHOLD);
    common.add(SfpParameterId.RX_POWER_HIGH_WARNING_THRESHOLD);
    common.add(SfpParameterId.RX_POWER_LOW_WARNING_THRESHOLD);
    common.add(SfpParameterId.TEMPERATURE_HIGH_ALARM_THRESHOLD);
    common.add(SfpParameterId.TEMPERATURE_LOW_ALARM_THRESHOLD);

    final List<FieldKind> measurements = new ArrayList<FieldKind>(
        7);
    measurements.add(FieldKind.MODULE_TEMPERATURE);
    measurements.add(FieldKind.TRANSCEIVER_TX_SUPPLY_VOLTAGE);
    measurements.add(FieldKind.TRANSCEIVER_TX_BIAS_CURRENT);
    measurements.add(FieldKind.TRANSCEIVER_TX_POWER);
    measurements.add(FieldKind.TRANSCEIVER_RX_OPTICAL_POWER);

    final List<LinkAttribute> linkAttributes = new ArrayList<LinkAttribute>(
        4);
    linkAttributes.add(LinkAttribute.LINK_TYPE);
    linkAttributes.add(LinkAttribute.LINK_SPEED);
    linkAttributes.add(LinkAttribute.BIT_ERROR_RATE);
    linkAttributes.add(LinkAttribute.LINE_CODE_VIOLATIONS);

    // Build the model of the report
    final SfpReportModel model = new SfpReportModel();
    model.setParameters(common);
    model.setMeasurements(measurements);
    model.setLinkAttributes(linkAttributes);

    // Create the report itself and read the data
    final SfpReportBuilder builder = new SfpReportBuilder(
        options, model, this.deviceConfig, false);

    // Parsed after the scenario has stopped. It can be empty, and the rows are still built from
    // the merged entries.
    final List<RamlNode> previous = this.parseReportFile();

    // Compile the report format
    final String labels = builder.buildLabels(this.deviceName);
    final String rows = builder.buildRows(this.parsedEntries.get(),
        previous);
    final String units = builder.buildUnits();

    // Get exporter
    final SfpReportExporter exporter = SfpExporterFactory.createExporter();

    try {
      // Try to create file output
      final File out = createOutputFile(STRINGS[27]);

      exporter.export(new FileOutputStream(out),
          labels, units, rows);

      // Report location
      ToolLog.info(new StringBuilder(STRINGS[28]).append(out.getName()).append(STRINGS[30]).append(this.nodeName)
          .toString());
    } catch (final FileNotFoundException ex) {
      ToolLog.error(new StringBuilder(STRINGS[29]).append(this.nodeName).toString());
      this.result.setSuccess(false);
      this.result.setErrorCode(140);
    }
  }

  // Ends a run that got to its report: the result names the site monitored
  private void completeRun() {
    this.result.setSiteName(this.session.getSiteName());
  }

  private File createOutputFile(final String suffix) {
    // The prefix is the output directory, STRINGS[19], the stripped node name and a timestamp, so
    // runs seconds or more apart normally get distinct names.
    final String prefix = new StringBuilder(String.valueOf(this.getOutputDirectory())).append(STRINGS[19])
        .append(StringUtils.strip(this.nodeName)).append("").append(this.formatTimestamp(Calendar.getInstance()))
        .toString();
    File output = new File(new StringBuilder(String.valueOf(prefix)).append(suffix)
        .toString());

    int ct = 0;
    // While the name is taken, a counter counting up from 1 is placed between the prefix and the
    // suffix. If both the plain name and the name with 1 exist, the name with 2 is used.
    while (output.exists()) {
      // If file exists, try next name
      ++ct;

      // Generate a new suffix
      output = new File(new StringBuilder(String.valueOf(prefix)).append("").append(ct)
          .append("").append(suffix).toString());
    }
    return output;
  }

  public String formatTimestamp(final Calendar now) {
    // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
    // Setting the calendar's zone formats the time in that zone rather than the JVM default.
    final SimpleDateFormat formatter = new SimpleDateFormat(STRINGS[1]);
    formatter.setTimeZone(now.getTimeZone());
    return formatter.format(now.getTime());
  }


  @Override
  protected String getName() {
    return STRINGS[12];
  }


  // SfpDataMonitor implementation
  @Override
  public void onMonitorStart() {
    // Only logs; no flag changes here.
    ToolLog.info(new StringBuilder(STRINGS[21]).append(this.nodeName).toString());
  }

  @Override
  public void onFailure(final int errorCode) {
    // The error fields are written before aborted is set, so once execute sees aborted the result
    // already reads as failed with code 140.
    ToolLog.error(new StringBuilder(STRINGS[18]).append(this.nodeName).toString());
    this.result.setErrorCode(140);
    this.result.setSuccess(false);
    this.aborted = (true);
  }

  /**
   * Setting stopped ends whichever wait loop is running and leaves the result successful, so the
   * report still follows.
   */
  @Override
  public void onFinished() {
    ToolLog.info(new StringBuilder(STRINGS[20]).append(this.nodeName).toString());
    this.stopped = (true);
  }

  @Override
  public void onInterrupted(final int errorCode) {
    // Logged as an error but, like onFinished, it only sets stopped. The result stays successful
    // and execute goes on to the report.
    ToolLog.error(new StringBuilder(STRINGS[2]).append(this.nodeName).toString());
    this.stopped = (true);
  }


  @Override
  public void onDataReceived(final SfpMonitorEvent ev) {
    ToolLog.info(new StringBuilder(STRINGS[0]).append(this.nodeName).toString());
    // The node is stored before the merge because the merge reads it. dataReceived is set last, so
    // a loop that sees it also finds the entries merged.
    this.monitorNode = ev.getNode();
    this.parsedEntries.getAndUpdate((final Map<String, SfpLinkPair> old) -> mergeNode(
        old, this.monitorNode));
    this.dataReceived = (true);
  }

  private Map<String, SfpLinkPair> mergeNode(final Map<String, SfpLinkPair> old,
      final Node newEv) {
    // Merges the event node with a list copy of the currently stored entries, then re-keys the
    // merged list into a new map that replaces the old one.
    this.ensureParser();
    final List<SfpLinkPair> merged = this.entryMerger.merge(newEv,
        new ArrayList<SfpLinkPair>(
            this.parsedEntries.get().values()));
    return this.indexByKey(merged);
  }



  protected void ensureParser() {
    // Created lazily on the first event and reused for every later merge.
    if (this.entryMerger == null) {
      this.entryMerger = new SfpParser(
          new SfpParserSource());
    }
  }

  private Map<String, SfpLinkPair> indexByKey(final List<SfpLinkPair> liveInput) {
    // When two entries share an id, the later one in the list replaces the earlier one.
    final Map<String, SfpLinkPair> ret = new HashMap<String, SfpLinkPair>();

    for (final SfpLinkPair entry : liveInput) {
      ret.put(entry.getId(), entry);
    }
    return ret;
  }


  @Override
  protected void reset() {
    // Clears the run flags so a reused instance does not start with stopped or aborted still true,
    // which would end the wait loop at once. result and parsedEntries are reassigned in execute
    // instead.
    super.reset();
    this.stopped = false;
    this.aborted = false;
    this.dataReceived = false;
  }
}
