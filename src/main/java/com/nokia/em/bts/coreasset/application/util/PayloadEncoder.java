/*
 * Builds a RAML XML document in memory with the DOM API and serializes it to bytes: one
 * managedObject element, carrying the request's class, name and version, inside a cmData block
 * inside a raml root. The class holds no state, and encode is its only entry point.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.frameworks.raml.RamlLink;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encodes a RAML request object into the payload of a message to the BTS.
 */
public final class PayloadEncoder {

    /**
     * No instances are made; encode is static.
     */
    private PayloadEncoder() {
    }

    /**
     * @return the object as RAML XML in UTF-8, in a block of the type: its class, distinguished name, version and
     *         named values
     */
    public static byte[] encode(RamlNode request, String type) {
        try {
            // Starts from an empty document; the elements are created first and attached in one
            // chain further down.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element block = document.createElement("cmData");
            block.setAttribute("type", type);
            Element object = document.createElement("managedObject");
            object.setAttribute("class", request.getClassName());
            object.setAttribute("distName", request.getName());
            object.setAttribute("version", request.getVersion());
            // Each link becomes one p element, in the order getLinks returns them. For example, a
            // link named "a" with value "1" gives <p name="a">1</p>. setTextContent stores the
            // value as text, so markup characters in it are escaped on output.
            for (RamlLink link : request.getLinks()) {
                Element value = document.createElement("p");
                value.setAttribute("name", link.getName());
                value.setTextContent(link.getValue());
                object.appendChild(value);
            }
            // appendChild returns the node it appended, so this chain nests raml, then cmData,
            // then managedObject.
            document.appendChild(document.createElement("raml")).appendChild(block).appendChild(object);
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            // The identity transformer writes the DOM as XML in its default UTF-8 encoding, so the
            // bytes are the payload as is.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
                    new StreamResult(payload));
            return payload.toByteArray();
        } catch (ParserConfigurationException | TransformerException e) {
            // The checked parser and transformer failures are wrapped, so callers of encode handle
            // no checked exception.
            throw new IllegalStateException("Cannot encode " + request, e);
        }
    }
}
