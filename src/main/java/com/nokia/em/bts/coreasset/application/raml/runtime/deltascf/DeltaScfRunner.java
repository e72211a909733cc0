package com.nokia.em.bts.coreasset.application.raml.runtime.deltascf;

import com.nokia.em.bts.coreasset.application.raml.frameworks.ResourceMerger;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.RuntimeSynchronize;
import com.nokia.em.bts.coreasset.application.tools.FeedbackResult;
import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.message.DeltaScfRequest;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.io.File;
import java.io.IOException;

/**
 * Delta SCF: brings the BTS's configuration file (SCF), as retrieved from it, in line with the site configuration by
 * the runtime synchronization, and hands the change (the delta of the SCF) to the BTS to activate.
 */
public class DeltaScfRunner {

    /** How long to wait for the BTS's answer, in milliseconds. */
    private static final long ANSWER_TIMEOUT = 60000;

    private final ToolContext context;
    private final File scfFile;

    public DeltaScfRunner(ToolContext context, File scfFile) {
        this.context = context;
        this.scfFile = scfFile;
    }

    /**
     * @return whether a BTS of the version takes a delta SCF: any BTS whose version is known does
     */
    public static boolean isSupported(String btsVersion) {
        return StringUtils.isNotEmpty(btsVersion);
    }

    /**
     * Synchronizes the SCF and hands its change to the BTS.
     *
     * @param label title of the result
     * @return the outcome: error 97 if the SCF is unreadable, 98 if the BTS rejects the change, 99 if it does not answer
     */
    public FeedbackResult apply(String label) {
        FeedbackResult result = new FeedbackResult(label);
        RamlNode existing;
        RamlNode generated;
        try {
            existing = readDeviceRoot();
            generated = readDeviceRoot();
        } catch (IOException | RuntimeException e) {
            ToolLog.error("Unreadable SCF " + scfFile, e);
            return fail(result, 97, "Unreadable SCF of " + context.getAddress());
        }
        RuntimeSynchronize.synchronize(context.getSiteConfig(), generated);
        RamlNode delta = ResourceMerger.getInstance().merge(existing, generated);

        BtsConnection connection = context.getConnection();
        int scenarioId = connection.createScenario();
        connection.sendToBTS(new DeltaScfRequest(scenarioId, delta));
        BtsMessage answer = connection.receiveFromBTS(scenarioId, ANSWER_TIMEOUT);
        connection.deleteScenario(scenarioId);
        if (!(answer instanceof DeltaScfRequest.Reply)) {
            return fail(result, 99, "No answer to the delta SCF from " + context.getAddress());
        }
        DeltaScfRequest.Reply reply = (DeltaScfRequest.Reply) answer;
        if (!reply.isAccepted()) {
            return fail(result, 98, "Delta SCF rejected by " + context.getAddress() + ": " + reply.getReason());
        }
        result.setMessage("Delta SCF activated on " + context.getAddress());
        return result;
    }

    /**
     * @return the SCF's root object, the BTS: the first object of its first block
     */
    private RamlNode readDeviceRoot() throws IOException {
        return new RamlDocument(scfFile).getElements().get(0).getNodes().get(0);
    }

    private static FeedbackResult fail(FeedbackResult result, int code, String message) {
        ToolLog.error(message);
        result.setSuccess(false);
        result.setErrorCode(code);
        result.setMessage(message);
        return result;
    }
}
