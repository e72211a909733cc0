/*
 * Stand-in for a message carrying an encoded RAML request to the BTS (part of the simulated BTS, see BtsConnection).
 * The BTS answers a request for an object of its configuration (named by its distinguished name or the name's last
 * step) with its response: the request's object with the status "done". It refuses a request it can't read or for
 * any other object.
 */
package com.nokia.em.bts.rp.master.message;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class SendMessage extends BtsMessage {

    private final byte[] payload;

    public SendMessage(int scenarioId, byte[] payload) {
        super(scenarioId);
        this.payload = payload;
    }

    @Override
    public List<BtsMessage> answer(BtsConnection bts) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element object = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(payload))
                    .getElementsByTagName("managedObject").item(0);
            String distName = object.getAttribute("distName");
            for (RamlNode node : new RamlDocument(bts.getSiteFile()).getElements().get(0).getNodes()) {
                if (node.getName().equals(distName) || node.getName().endsWith("/" + distName)) {
                    object.setAttribute("status", "done");
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(object),
                            new StreamResult(response));
                    return List.of(new ErrorResponse(getScenarioId(), response.toByteArray()));
                }
            }
        } catch (Exception e) {
            // an unreadable request is refused
        }
        return List.of(new AckMessage(getScenarioId(), false));
    }
}
