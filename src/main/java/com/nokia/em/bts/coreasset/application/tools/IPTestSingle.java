/*
 * Runs one IP test from a network element: it validates the repeat-count and network-adapter
 * arguments, obtains a connected ToolContext, sends one request over a fresh scenario, and turns
 * the single reply into a FeedbackResult. execute drives the whole flow. createRequest builds the
 * RamlNode that is sent, and isFailureReply, isSuccessReply and extractErrorText classify the
 * payload text of an ErrorResponse. Every literal comes from the STRINGS table, which the static
 * initializer fills once when the class is initialised, before any method can read it. A context
 * is released only when this call created it and the connection succeeded.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.ElementTypes;
import com.nokia.em.bts.coreasset.application.util.PayloadEncoder;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.SendMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorResponse;
import com.nokia.em.bts.rp.master.message.AckMessage;
import com.nokia.em.bts.rp.master.tool.MessageTools;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.RamlLink;
import com.nokia.em.poseidon.util.ToolArguments;

import java.util.Map;

/**
 * Single-node tool; nodeName and responseTimeout come from ToolBase and are read here without
 * being assigned.
 */
public class IPTestSingle extends ToolBase
{
    /**
     * Returns early with error code 3 on bad arguments, 89, 90 or 8 on unwanted replies, and
     * leaves the connection-failure result to setConnectionFailure when the context is not
     * connected.
     */
    @Override
    public OperationResult execute(ToolContext ctx, ToolRequest request,
            ToolArguments arguments)
    {
        // Runs before any other step, so every later use of ToolBase state in this call follows
        // argument parsing.
        readArguments(arguments);

        String user = request.getUser();
        String password = request.getPassword();
        Map params = getConnectionParameters(arguments);
        // The branches below only mark failure, set a message or add site info; the success path
        // never calls setSuccess, so it depends on how FeedbackResult is initialised.
        FeedbackResult retVal = new FeedbackResult(nodeName);

        String pingRepeatCount = arguments.getValue(STRINGS[21]);
        // An absent repeat count becomes an empty string, so createRequest appends nothing after
        // the STRINGS[8] prefix.
        if (pingRepeatCount == null)
        {
            pingRepeatCount = "";
        }
        else
        {
            try
            {
                // The parsed value is thrown away; the call only validates. For example, "5"
                // passes, while "5x", an explicitly empty value, or "99999999999" (above the int
                // range) throws and is rejected.
                Integer.valueOf(pingRepeatCount);
            }
            catch (Exception e)
            {
                ToolLog.error(STRINGS[31]);
                // Code 3 marks an argument error, shared with the missing-adapter check below.
                retVal.setSuccess(false);
                retVal.setMessage(STRINGS[36]);
                retVal.setErrorCode(3);
                return retVal;
            }
        }

        // May be null; createRequest then leaves out the IP address link.
        String pingIpAddress = arguments.getValue(STRINGS[18]);
        String pingNetworkAdapter = arguments.getValue(STRINGS[24]);
        // The adapter is mandatory, unlike the address and the repeat count.
        if (pingNetworkAdapter == null)
        {
            ToolLog.error(STRINGS[29]);
            retVal.setSuccess(false);
            retVal.setMessage(STRINGS[30]);
            retVal.setErrorCode(3);
            return retVal;
        }

        // Records whether this call created the context, so that releaseContext at the end can
        // treat a caller-supplied context differently from one made here.
        boolean ownContext = false;
        if (ctx == null)
        {
            ctx = createContext(nodeName, user, password,
                    params);
            ownContext = true;
        }

        if (ctx.isConnected())
        {
            BtsConnection conn = ctx.getConnection();
            SiteConfig siteConfig = ctx.getSiteConfig();
            // Site configuration is loaded on demand when the context does not already carry it.
            if (siteConfig == null)
            {
                siteConfig = loadSiteConfig(ctx);
            }
            retVal.setSiteInfo(getSiteInfo(siteConfig));

            ToolLog.info(new StringBuilder(STRINGS[23]).append(nodeName).toString());

            // The scenario id ties the request sent here to the reply awaited below; both calls
            // must use the same id.
            int scenarioId = conn.createScenario();
            // createRequest returns null if building fails; that value is passed to the encoder
            // unchanged.
            conn.sendToBTS(new SendMessage(scenarioId, PayloadEncoder.encode(
                    createRequest(ctx, pingIpAddress, pingNetworkAdapter,
                            pingRepeatCount), STRINGS[19])));

            // Waits at most responseTimeout; a null return is handled further down as "no reply".
            BtsMessage replyObj = conn.receiveFromBTS(scenarioId, responseTimeout);

            if (replyObj instanceof ErrorResponse)
            {
                ErrorResponse reply = (ErrorResponse) replyObj;
                // An ErrorResponse is accepted only if it passes isFailureReply and then
                // isSuccessReply; passing only the first gives code 90, and failing the first
                // gives code 89 with the text taken from the payload.
                if (isFailureReply(reply))
                {
                    if (isSuccessReply(reply))
                    {
                        ToolLog.info(new StringBuilder(STRINGS[25]).append(nodeName)
                                .toString());
                        // Sets only the message on the accepted path; the success flag and error
                        // code are not touched.
                        retVal.setMessage(STRINGS[33]);
                    }
                    else
                    {
                        ToolLog.error(new StringBuilder(STRINGS[22]).append(nodeName)
                                .toString());
                        retVal.setSuccess(false);
                        retVal.setMessage(STRINGS[26]);
                        retVal.setErrorCode(90);
                    }
                }
                else
                {
                    ToolLog.error(new StringBuilder(STRINGS[35]).append(nodeName)
                            .toString());
                    retVal.setSuccess(false);
                    // The message comes from the reply itself and is empty when the marker is
                    // missing.
                    retVal.setMessage(extractErrorText(reply));
                    retVal.setErrorCode(89);
                }
            }
            else if (replyObj instanceof AckMessage)
            {
                // An AckMessage is not accepted as the test answer and yields code 8.
                ToolLog.error(new StringBuilder(STRINGS[28]).append(nodeName).toString());
                retVal.setSuccess(false);
                retVal.setMessage(STRINGS[27]);
                retVal.setErrorCode(8);

            }
            else if (replyObj == null)
            {
                // A timeout or missing reply shares code 89 with unreadable error replies and with
                // replies of an unexpected type.
                ToolLog.error(new StringBuilder(STRINGS[37]).append(nodeName).toString());
                retVal.setSuccess(false);
                retVal.setMessage(STRINGS[34]);
                retVal.setErrorCode(89);
            }
            else
            {
                ToolLog.error(new StringBuilder(STRINGS[20]).append(nodeName).toString());
                retVal.setSuccess(false);
                retVal.setMessage(STRINGS[32]);
                retVal.setErrorCode(89);
            }

            // Reached only after a connected exchange; the not-connected branch does not call
            // releaseContext.
            releaseContext(ctx, ownContext);
        }
        else
        {
            setConnectionFailure(retVal, ctx);
        }
        return retVal;
    }

    /**
     * Converts the payload to text and looks for the STRINGS[40] marker. A match at index 0 counts
     * as absent, because the test is > 0 rather than >= 0.
     */
    private boolean isFailureReply(final ErrorResponse p_Reply)
    {
        final String topic = MessageTools.asText(p_Reply.getPayload());
        final int firstIndex = topic.indexOf(STRINGS[40]);
        if (firstIndex > 0)
        {
            // The slice starts past a STRINGS[42]-length prefix and ends one character past a
            // STRINGS[41]-length span. For example, with the marker at 10 and lengths 3 and 5, the
            // slice is 13..16. substring throws if the start exceeds the end or the text length.
            final int lastIndex = firstIndex
                    + STRINGS[42].length();
            final int endIndex = firstIndex
                    + STRINGS[41].length() + 1;
            return topic.substring(lastIndex, endIndex).equalsIgnoreCase(
                    "");
        }
        return false;
    }

    /**
     * Same slice-and-compare scheme as isFailureReply, but the marker is STRINGS[2] and the
     * offsets come from the lengths of STRINGS[0] and STRINGS[1].
     */
    private boolean isSuccessReply(final ErrorResponse p_Reply)
    {
        final String topic = MessageTools.asText(p_Reply.getPayload());
        final int firstIndex = topic.indexOf(STRINGS[2]);
        if (firstIndex > 0)
        {
            final int lastIndex = firstIndex + STRINGS[0].length();
            final int endIndex = firstIndex + STRINGS[1].length() + 1;
            return topic.substring(lastIndex, endIndex).equalsIgnoreCase("");
        }
        return false;
    }

    /*
     * Extracts the error description text from the reply payload for the
     * report.
     */
    private String extractErrorText(final ErrorResponse p_Reply)
    {
        String retval = "";
        final String topic = MessageTools.asText(p_Reply.getPayload());
        final int firstIndex = topic.indexOf(STRINGS[38]);
        // Returns an empty string when the STRINGS[38] marker is absent or sits at index 0.
        if (firstIndex > 0)
        {
            // The offset uses the length of STRINGS[39], not that of the STRINGS[38] marker that
            // was searched for.
            retval = topic.substring(firstIndex + STRINGS[39].length());
            retval = retval.substring(0, retval.indexOf(""));
        }
        return retval;
    }

    /**
     * Builds the request entry. The IP address link is optional, the adapter link is always added,
     * and the repeat-count link is the STRINGS[8] prefix followed by the count (possibly empty).
     */
    private RamlNode createRequest(ToolContext ctx, String ipAddress,
            String networkAdapter, String repeatCount)
    {
        RamlNode entry;
        try
        {
            // The target's child count picks the node kind and how distName is derived: from the
            // target name when there are no children, otherwise through
            // ElementTypes.getLookupValue.
            if (ctx.getTarget().getChildren().size() == 0)
            {
                entry = new RamlNode(STRINGS[12], STRINGS[16],
                        STRINGS[5], null);
                entry.setDistName(ctx.getTarget().getName()
                        .replace("", ""));
            }
            else
            {
                entry = new RamlNode(STRINGS[10], STRINGS[11],
                        STRINGS[13], null);
                // Only the branch for a target with children sets this extra attribute.
                entry.setAttribute(STRINGS[6], STRINGS[17]);
                entry.setDistName(ElementTypes.getLookupValue(ctx
                        .getTarget()));
            }

            // Applied to both node kinds after the branch.
            entry.setAttribute(STRINGS[14], STRINGS[7]);
            if (ipAddress != null)
            {
                entry.addLink(new RamlLink(STRINGS[9], ipAddress));
            }
            entry.addLink(new RamlLink(STRINGS[4], networkAdapter));
            entry.addLink(new RamlLink(STRINGS[15], new StringBuilder(
                    STRINGS[8]).append(repeatCount).toString()));
        }
        catch (Exception e)
        {
            // Any exception while building, including a null target or a lookup failure, is logged
            // with nodeName and turned into a null return.
            ToolLog.error("Cannot build the IP test request for " + nodeName, e);
            return null;
        }
        return entry;
    }

    @Override
    protected String getName()
    {
        return STRINGS[3];
    }

    private static final String KEY_SCENARIO;
    private static final String KEY_PREFIX;
    private static final String KEY_SUFFIX;
    private static final String KEY_NAME;
    private static final String KEY_VALUE;
    private static final String KEY_TYPE;
    /**
     * Filled by the static initializer with 43 entries, indexes 0 through 42, all used as literals
     * throughout the class.
     */
    private static final String[] STRINGS;
    // XOR-decodes the string constants
    static
    {
        // Sized to hold exactly the 43 entries the switch below stores, decode[0] through
        // decode[42].
        final String[] decode = new String[43];
        String prefix = null;
        String name = null;
        String scenario = null;
        String value = null;
        String type = null;
        String suffix = null;
        int i = 0;
        String s = "";
        // Starting at 42 makes the first six passes fill the KEY_ fields through cases 42..47.
        // Case 47 then sets n to -1, which falls into the default case and begins filling decode.
        int n = 42;
        decoding: while (true)
        {
            // j keeps the n value that was current when this string's pass began; the switch below
            // uses j to choose where the result is stored and what n becomes next.
            final int j = n;
            final char[] array = s.toCharArray();
            final int length = array.length;
            int pos = 0;
            // strings of other than one character check for the end before each step
            int step = length == 1 ? 0 : 1;
            while (true)
            {
                if (step == 0)
                {
                    final char c = array[pos];
                    int key;
                    // The key cycles through five values by position. For example, position 7
                    // gives 7 % 5 = 2 and so key 33, and position 10 wraps back to key 47.
                    switch (pos % 5)
                    {
                        case 0:
                        {
                            key = 47;
                            break;
                        }
                        case 1:
                        {
                            key = 95;
                            break;
                        }
                        case 2:
                        {
                            key = 33;
                            break;
                        }
                        case 3:
                        {
                            key = 116;
                            break;
                        }
                        default:
                        {
                            key = 31;
                            break;
                        }
                    }
                    // XOR with the same key is its own inverse, so applying the key once turns
                    // each stored character back into its plain form.
                    array[pos] = (char)(c ^ key);
                    ++pos;
                    step = 1;
                    continue;
                }
                // An empty string reaches this check with pos 0 and is stored at once without any
                // XOR step.
                if (length <= pos)
                {
                    // Interning makes equal decoded literals share one String instance.
                    final String intern = new String(array).intern();
                    switch (j)
                    {
                        // Reached first with n == -1; stores decode[0] and moves on to case 0.
                        default:
                        {
                            decode[i] = intern;
                            i = 1;
                            s = "";
                            n = 0;
                            continue decoding;
                        }
                        // Each case k from 0 to 40 stores decode[k + 1] and sets n to k + 1, so
                        // the entries are filled strictly in index order.
                        case 0:
                        {
                            decode[i] = intern;
                            i = 2;
                            s = "";
                            n = 1;
                            continue decoding;
                        }
                        case 1:
                        {
                            decode[i] = intern;
                            i = 3;
                            s = "";
                            n = 2;
                            continue decoding;
                        }
                        case 2:
                        {
                            decode[i] = intern;
                            i = 4;
                            s = "";
                            n = 3;
                            continue decoding;
                        }
                        case 3:
                        {
                            decode[i] = intern;
                            i = 5;
                            s = "";
                            n = 4;
                            continue decoding;
                        }
                        case 4:
                        {
                            decode[i] = intern;
                            i = 6;
                            s = "";
                            n = 5;
                            continue decoding;
                        }
                        case 5:
                        {
                            decode[i] = intern;
                            i = 7;
                            s = "";
                            n = 6;
                            continue decoding;
                        }
                        case 6:
                        {
                            decode[i] = intern;
                            i = 8;
                            s = "";
                            n = 7;
                            continue decoding;
                        }
                        case 7:
                        {
                            decode[i] = intern;
                            i = 9;
                            s = "";
                            n = 8;
                            continue decoding;
                        }
                        case 8:
                        {
                            decode[i] = intern;
                            i = 10;
                            s = "";
                            n = 9;
                            continue decoding;
                        }
                        case 9:
                        {
                            decode[i] = intern;
                            i = 11;
                            s = "";
                            n = 10;
                            continue decoding;
                        }
                        case 10:
                        {
                            decode[i] = intern;
                            i = 12;
                            s = "";
                            n = 11;
                            continue decoding;
                        }
                        case 11:
                        {
                            decode[i] = intern;
                            i = 13;
                            s = "";
                            n = 12;
                            continue decoding;
                        }
                        case 12:
                        {
                            decode[i] = intern;
                            i = 14;
                            s = "";
                            n = 13;
                            continue decoding;
                        }
                        case 13:
                        {
                            decode[i] = intern;
                            i = 15;
                            s = "";
                            n = 14;
                            continue decoding;
                        }
                        case 14:
                        {
                            decode[i] = intern;
                            i = 16;
                            s = "";
                            n = 15;
                            continue decoding;
                        }
                        case 15:
                        {
                            decode[i] = intern;
                            i = 17;
                            s = "";
                            n = 16;
                            continue decoding;
                        }
                        case 16:
                        {
                            decode[i] = intern;
                            i = 18;
                            s = "";
                            n = 17;
                            continue decoding;
                        }
                        case 17:
                        {
                            decode[i] = intern;
                            i = 19;
                            s = "";
                            n = 18;
                            continue decoding;
                        }
                        case 18:
                        {
                            decode[i] = intern;
                            i = 20;
                            s = "";
                            n = 19;
                            continue decoding;
                        }
                        case 19:
                        {
                            decode[i] = intern;
                            i = 21;
                            s = "";
                            n = 20;
                            continue decoding;
                        }
                        case 20:
                        {
                            decode[i] = intern;
                            i = 22;
                            s = "";
                            n = 21;
                            continue decoding;
                        }
                        case 21:
                        {
                            decode[i] = intern;
                            i = 23;
                            s = "";
                            n = 22;
                            continue decoding;
                        }
                        case 22:
                        {
                            decode[i] = intern;
                            i = 24;
                            s = "";
                            n = 23;
                            continue decoding;
                        }
                        case 23:
                        {
                            decode[i] = intern;
                            i = 25;
                            s = "";
                            n = 24;
                            continue decoding;
                        }
                        case 24:
                        {
                            decode[i] = intern;
                            i = 26;
                            s = "";
                            n = 25;
                            continue decoding;
                        }
                        case 25:
                        {
                            decode[i] = intern;
                            i = 27;
                            s = "";
                            n = 26;
                            continue decoding;
                        }
                        case 26:
                        {
                            decode[i] = intern;
                            i = 28;
                            s = "";
                            n = 27;
                            continue decoding;
                        }
                        case 27:
                        {
                            decode[i] = intern;
                            i = 29;
                            s = "";
                            n = 28;
                            continue decoding;
                        }
                        case 28:
                        {
                            decode[i] = intern;
                            i = 30;
                            s = "";
                            n = 29;
                            continue decoding;
                        }
                        case 29:
                        {
                            decode[i] = intern;
                            i = 31;
                            s = "";
                            n = 30;
                            continue decoding;
                        }
                        case 30:
                        {
                            decode[i] = intern;
                            i = 32;
                            s = "";
                            n = 31;
                            continue decoding;
                        }
                        case 31:
                        {
                            decode[i] = intern;
                            i = 33;
                            s = "";
                            n = 32;
                            continue decoding;
                        }
                        case 32:
                        {
                            decode[i] = intern;
                            i = 34;
                            s = "";
                            n = 33;
                            continue decoding;
                        }
                        case 33:
                        {
                            decode[i] = intern;
                            i = 35;
                            s = "";
                            n = 34;
                            continue decoding;
                        }
                        case 34:
                        {
                            decode[i] = intern;
                            i = 36;
                            s = "";
                            n = 35;
                            continue decoding;
                        }
                        case 35:
                        {
                            decode[i] = intern;
                            i = 37;
                            s = "";
                            n = 36;
                            continue decoding;
                        }
                        case 36:
                        {
                            decode[i] = intern;
                            i = 38;
                            s = "";
                            n = 37;
                            continue decoding;
                        }
                        case 37:
                        {
                            decode[i] = intern;
                            i = 39;
                            s = "";
                            n = 38;
                            continue decoding;
                        }
                        case 38:
                        {
                            decode[i] = intern;
                            i = 40;
                            s = "";
                            n = 39;
                            continue decoding;
                        }
                        case 39:
                        {
                            decode[i] = intern;
                            i = 41;
                            s = "";
                            n = 40;
                            continue decoding;
                        }
                        case 40:
                        {
                            decode[i] = intern;
                            i = 42;
                            s = "";
                            n = 41;
                            continue decoding;
                        }
                        case 41:
                        {
                            // The last entry, decode[42]; breaking the labelled loop ends all
                            // decoding.
                            decode[i] = intern;
                            break decoding;
                        }
                        case 42:
                        {
                            // Cases 42..47 fill the KEY_ locals in this order: prefix, name,
                            // scenario, value, type, suffix. They leave i at 0 for the decode
                            // phase.
                            prefix = intern;
                            s = "";
                            n = 43;
                            continue decoding;
                        }
                        case 43:
                        {
                            name = intern;
                            s = "";
                            n = 44;
                            continue decoding;
                        }
                        case 44:
                        {
                            scenario = intern;
                            s = "";
                            n = 45;
                            continue decoding;
                        }
                        case 45:
                        {
                            value = intern;
                            s = "";
                            n = 46;
                            continue decoding;
                        }
                        case 46:
                        {
                            type = intern;
                            s = "";
                            n = 47;
                            continue decoding;
                        }
                        case 47:
                        {
                            suffix = intern;
                            s = "";
                            // -1 matches no case label, so the next pass takes the default branch.
                            n = -1;
                            continue decoding;
                        }
                    }
                }
                step = 0;
            }
        }
        // The static finals are assigned only after the loop, as the language requires, each
        // exactly once.
        STRINGS = decode;
        KEY_PREFIX = prefix;
        KEY_NAME = name;
        KEY_SCENARIO = scenario;
        KEY_VALUE = value;
        KEY_TYPE = type;
        KEY_SUFFIX = suffix;
    }
}
