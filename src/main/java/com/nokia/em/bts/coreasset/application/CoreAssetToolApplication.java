/*
 * Turns a command line into one tool run against one BTS. The first argument picks a new tool from
 * the registry, and the second is the host. After that, plain tokens are the user and password,
 * and name=value tokens become the tool's arguments. run parses, connects, executes and
 * disconnects in that order, then returns the tool's result. main makes that result's error code
 * the exit status; with no arguments it only prints the tool names.
 */
package com.nokia.em.bts.coreasset.application;

import com.nokia.em.bts.coreasset.application.tools.BatchOperationResult;
import com.nokia.em.bts.coreasset.application.tools.ChangeRADParamsSingle;
import com.nokia.em.bts.coreasset.application.tools.FaultDiagnosisSingle;
import com.nokia.em.bts.coreasset.application.tools.FetchTechLogImpl;
import com.nokia.em.bts.coreasset.application.tools.GetRawAlarmsSingle;
import com.nokia.em.bts.coreasset.application.tools.GetSCFSingle;
import com.nokia.em.bts.coreasset.application.tools.GetSiteSingle;
import com.nokia.em.bts.coreasset.application.tools.GetTemperatureImpl;
import com.nokia.em.bts.coreasset.application.tools.IPTestSingle;
import com.nokia.em.bts.coreasset.application.tools.LogDataLevelImpl;
import com.nokia.em.bts.coreasset.application.tools.OperationResult;
import com.nokia.em.bts.coreasset.application.tools.RemoteSingle;
import com.nokia.em.bts.coreasset.application.tools.ResetSingle;
import com.nokia.em.bts.coreasset.application.tools.SFPMonitorSingle;
import com.nokia.em.bts.coreasset.application.tools.SWUpdateSingle;
import com.nokia.em.bts.coreasset.application.tools.SetTiltRangeSingle;
import com.nokia.em.bts.coreasset.application.tools.SetTiltSingle;
import com.nokia.em.bts.coreasset.application.tools.SimpleResultToolImpl;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.bts.coreasset.application.tools.ToolImpl;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.poseidon.util.ToolArguments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Starts a tool against one BTS from the command line:
 * {@code <Tool> <host> [user [password]] [name=value ...]}.
 */
public class CoreAssetToolApplication {

    /** The tools by name: each creates a new instance of the tool. */
    private static final Map<String, Function<String, ToolImpl>> TOOLS = new LinkedHashMap<>();

    static {
        // The order in which tools are put into this LinkedHashMap is the order getToolNames
        // returns and the usage message prints. GetTemperature, FetchTechLog and LogDataLevel take
        // the name through their own constructors, and the others go through single.
        TOOLS.put("GetSite", name -> single(name, GetSiteSingle::new));
        TOOLS.put("GetTemperature", GetTemperatureImpl::new);
        TOOLS.put("Reset", name -> single(name, ResetSingle::new));
        TOOLS.put("GetSCF", name -> single(name, GetSCFSingle::new));
        TOOLS.put("GetRawAlarms", name -> single(name, GetRawAlarmsSingle::new));
        TOOLS.put("FaultDiagnosis", name -> single(name, FaultDiagnosisSingle::new));
        TOOLS.put("FetchTechLog", FetchTechLogImpl::new);
        TOOLS.put("SWUpdate", name -> single(name, SWUpdateSingle::new));
        TOOLS.put("Remote", name -> single(name, RemoteSingle::new));
        TOOLS.put("SFPMonitor", name -> single(name, SFPMonitorSingle::new));
        TOOLS.put("ChangeRADParams", name -> single(name, ChangeRADParamsSingle::new));
        TOOLS.put("LogDataLevel", LogDataLevelImpl::new);
        TOOLS.put("SetTilt", name -> single(name, SetTiltSingle::new));
        TOOLS.put("SetTiltRange", name -> single(name, SetTiltRangeSingle::new));
        TOOLS.put("IPTest", name -> single(name, IPTestSingle::new));
    }

    /**
     * @return a tool for a Single that has no tool implementation of its own
     */
    private static ToolImpl single(String name, Supplier<ToolBase> single) {
        // The anonymous subclass only supplies createTool, so a Single needs no ToolImpl class of
        // its own.
        return new SimpleResultToolImpl(name) {
            @Override
            protected ToolBase createTool() {
                // The supplier is a constructor reference, so each createTool call yields a new
                // Single.
                return single.get();
            }
        };
    }

    /**
     * @return a new instance of the tool registered under the name, or null if there is none
     */
    public static ToolImpl findTool(String name) {
        Function<String, ToolImpl> tool = TOOLS.get(name);
        // The registry key is passed on as the tool's name. The factory runs on every lookup, so
        // two lookups of one name never share an instance.
        return tool == null ? null : tool.apply(name);
    }

    public static List<String> getToolNames() {
        return new ArrayList<>(TOOLS.keySet());
    }

    public static void main(String[] args) {
        // With no tool named, the names are listed one per line and main returns without calling
        // System.exit.
        if (args.length == 0) {
            getToolNames().forEach(System.out::println);
            return;
        }
        System.exit(run(args).getErrorCode());
    }

    /**
     * Runs the tool the command line names on its host.
     */
    static OperationResult run(String[] args) {
        // args[0] must exist, which main ensures by returning on an empty array.
        ToolImpl tool = findTool(args[0]);
        if (tool == null || args.length < 2) {
            System.err.println("Usage: <Tool> <host> [user [password]] [name=value ...]; tools: " + getToolNames());
            // Both an unknown tool and a missing host end here, before any connection is opened,
            // with code 3 under the name given.
            return new BatchOperationResult(args[0], 3);
        }
        List<String> credentials = new ArrayList<>();
        ToolArguments arguments = new ToolArguments();
        for (int i = 2; i < args.length; i++) {
            // Only the first '=' splits, so "filter=a=b" gives the name "filter" and the value
            // "a=b". A token with no '=' counts as a credential.
            int separator = args[i].indexOf('=');
            if (separator < 0) {
                credentials.add(args[i]);
            } else {
                // Repeated names collect their values in command-line order, so "cell=1 cell=2"
                // gives cell -> [1, 2].
                arguments.computeIfAbsent(args[i].substring(0, separator), name -> new ArrayList<>())
                        .add(args[i].substring(separator + 1));
            }
        }
        ToolContext context = new ToolContext();
        // The first plain token is the user and the second the password, and a missing one is
        // null. Any further plain tokens are ignored, and no connection options are passed.
        context.connect(args[1], credentials.size() > 0 ? credentials.get(0) : null,
                credentials.size() > 1 ? credentials.get(1) : null, Collections.emptyMap());
        OperationResult result = tool.execute(context, arguments);
        context.disconnect();
        return result;
    }
}
