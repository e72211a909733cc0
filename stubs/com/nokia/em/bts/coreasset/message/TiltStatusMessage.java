/*
 * Stand-in for the BTS's tilt status notification (part of the simulated BTS, see BtsConnection): a message type and
 * parameters, each an element named by the parameter and holding its value.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TiltStatusMessage extends BtsMessage {

    /** The message type of a report of a unit's tilt status. */
    public static final int TILT_STATUS = 10;

    private final int messageType;
    private final Element parameters;

    public TiltStatusMessage(int messageType, Map<String, String> parameters) {
        super(0);
        this.messageType = messageType;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            this.parameters = document.createElement("parameters");
            parameters.forEach((name, value) -> {
                Element parameter = document.createElement(name);
                parameter.setTextContent(value);
                this.parameters.appendChild(parameter);
            });
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getMessageType() {
        return messageType;
    }

    public NodeList getParameters() {
        return parameters.getChildNodes();
    }
}
