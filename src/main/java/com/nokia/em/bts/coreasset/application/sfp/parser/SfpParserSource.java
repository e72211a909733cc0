/*
 * Turns name/value pairs and DOM nodes into link and module model objects. Link values go through
 * applyValue: the two endpoint names build a combined link id, and violation counts are added to
 * the count stored for the same id in the records list. Module nodes go through parseElement,
 * which builds a transceiver item for each list-type child by walking parseNode, dispatchField,
 * parseListEntry and parseKeyValue. The lookup tables are loaded once in the constructor. The
 * timestamp and currentText fields are shared, changing scratch state during parsing, and
 * setRecords must be called before violation counts are applied so that earlier totals are found.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SfpParserSource {
    /**
     * Name-to-target lookup tables; the constructor replaces these initial empty maps with the
     * ones built by MappingFactory.
     */
    private Map<String, LinkAttribute> fieldMappings = new HashMap();
    private Map<String, SfpParameterId> elementMappings = new HashMap();
    private Map<String, FieldKind> listMappings = new HashMap();
    /**
     * Previously known link pairs that totalViolations searches by id; setRecords stores the given
     * list itself, so later changes to that list are seen here.
     */
    private List<SfpLinkPair> records = new ArrayList();
    /**
     * Stamped onto every transceiver item that parseElement builds; updateTimestamp resets it to
     * now, and a date child node in dispatchField can overwrite it for the current item and all
     * later ones.
     */
    Date timestamp;
    private Logger log = Logger.getLogger(getClass());
    /**
     * Scratch value passed between parseElement and dispatchField: it starts as the list node's
     * whole text and may be replaced by a child node before it becomes the item's info.
     */
    private String currentText;
    private static final String EMPTY_TEXT = "";
    private static final String EMPTY_VALUE = "";
    private static final String[] STRINGS;

    static {
        // Each entry is decoded once, when the class loads, and the results are kept in STRINGS by
        // position; every name comparison in this class refers to those positions.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        int i = 0;
        while (i < encoded.length) {
            STRINGS[i] = decode(encoded[i]);
            i++;
        }
    }

    // XORs each character with a key that cycles over five values.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the character's position; for example, position 7 gives 7 %
            // 5 = 2, so key 115 is used.
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Loads the three lookup tables and records the current time as the starting timestamp for
     * parsed items.
     */
    public SfpParserSource() {
        MappingFactory mf = new MappingFactory();
        try {
            this.fieldMappings = mf.createFieldMappings();
            this.elementMappings = mf.createElementMappings();
            this.listMappings = mf.createListMappings();
            updateTimestamp();
        } catch (NumberFormatException ex) {
            throw ex;
        }

    }

    public void updateTimestamp() {
        this.timestamp = new Date();
    }

    public void setRecords(List<SfpLinkPair> records) {
		this.records = records;
	}

	/**
	 * Checks run in a fixed order and the first match wins: the two endpoint names, then the
	 * violation count, then directly mapped fields, then suffixed extra fields, then the deleted
	 * flag; any other name is only logged.
	 */
	public void applyValue(SfpLinkEntry link, String name, String value) {
        try {
            if (STRINGS[31].equals(name)) {
                SfpModule sfp = new SfpModule();
                // The new endpoint module carries only its id, and the link id is rebuilt right
                // away from both ends.
                sfp.setId(value);
                link.setEndA(sfp);
                combineNames(link);
                return;
            }
            if (STRINGS[34].equals(name)) {
                SfpModule sfp = new SfpModule();
                sfp.setId(value);
                link.setEndB(sfp);
                combineNames(link);
                return;
            }
            if (STRINGS[32].equals(name)) {
                BigInteger violations;
                try {
                    violations = new BigInteger(value);
                } catch (NumberFormatException ex) {
                    this.log.error(STRINGS[28]);
                    violations = BigInteger.ZERO;
                }

                // The lookup uses the link id, so both endpoints should be applied first;
                // otherwise totalViolations sees no id and the new value is stored alone. Example:
                // a record holding 5 and a value of "3" store "8".
                violations = totalViolations(link).add(violations);
                link.setAttribute(LinkAttribute.LINE_CODE_VIOLATIONS, String.valueOf(violations));
                return;
            }
            if (this.fieldMappings.containsKey(name)) {
                link.setAttribute(this.fieldMappings.get(name), value);
                return;
            }
            // The name must also contain the marker passed to indexOf, because an index of -1
            // makes substring throw; the text before the marker is used as the mapping key.
            if (name.endsWith(STRINGS[33])) {
                String key = name.substring(0, name.indexOf(STRINGS[29]));
                link.setExtraAttribute(this.fieldMappings.get(key), value);
                return;
            }
            if (STRINGS[27].equals(name)) {
                link.setDeleted(Boolean.parseBoolean(value));
            } else {
                this.log.error(new StringBuilder(STRINGS[30]).append(name).toString());
            }
        }
        catch (NumberFormatException ex) {
            throw ex;
        }
    }

    /**
     * Scans records in order and takes the count from the first pair whose id equals the link id;
     * a pair without the attribute counts as "0". A null or empty link id is logged and gives
     * zero, and a non-numeric stored count throws NumberFormatException.
     */
    public BigInteger totalViolations(SfpLinkEntry link) {
        BigInteger total = BigInteger.ZERO;
        if ((link.getId() == null) || (link.getId().isEmpty())) {
            this.log.error(STRINGS[35]);
            return total;
        }
        Iterator iterator;
        try {
            for (iterator = this.records.iterator(); iterator.hasNext(); ) {
                SfpLinkPair record = (SfpLinkPair) iterator.next();
                if (link.getId().equals(record.getId())) {
                    total = new BigInteger(record.getAttribute(LinkAttribute.LINE_CODE_VIOLATIONS).orElse("0"));
                    break;
                }
            }
        } catch (NumberFormatException ex) {
            throw ex;
        }

        return total;
    }

    /**
     * Builds the id as the A id, then the separator, then the B id. A missing end adds nothing, so
     * with only A set the id ends with the separator, and a null id on an existing end becomes
     * "null" through String.valueOf.
     */
    private void combineNames(SfpLinkEntry link) {
        String first = "";
        String second = "";
        if (link.getEndA() != null) {
            first = link.getEndA().getId();
        }
        if (link.getEndB() != null) {
            second = link.getEndB().getId();
        }
        link.setId(new StringBuilder(String.valueOf(first)).append(STRINGS[26]).append(second).toString());
    }

    /**
     * Checks the node name in order: module id, mapped parameter, suffixed extra parameter, then
     * list-type node; anything else is logged.
     */
    public void parseElement(SfpModule sfp, Node n) {
        String name = n.getNodeName();
        String value = n.getTextContent();
        try {
            if (STRINGS[21].equals(name)) {
                sfp.setId(value);
            } else if (this.elementMappings.containsKey(name)) {
                sfp.setParameter(this.elementMappings.get(name), value);
            } else if (name.endsWith(STRINGS[18])) {
                String key = name.substring(0, name.indexOf(STRINGS[20]));
                sfp.setExtraParameter(this.elementMappings.get(key),
                        normalizeValue(name, value));
            } else if (this.listMappings.containsKey(name)) {
                this.currentText = value;
                SfpTransceiver item = new SfpTransceiver();
                try {
                    // The item gets the module id only if one is already set, so the id node must
                    // come before list nodes in the document.
                    if ((sfp.getId() != null) && (!sfp.getId().isEmpty())) {
                        item.setId(sfp.getId());
                    }
                } catch (NumberFormatException ex) {
                    throw ex;
                }

                NodeList items = n.getChildNodes();
                for (int i = 0; i < items.getLength(); i++) {
                    parseNode(items.item(i), item);
                }
                // Kind, info and timestamp are set after the children are walked, so an info or
                // timestamp child node takes effect for this same item.
                item.setKind(this.listMappings.get(name));
                item.setInfo(this.currentText);
                item.setTimestamp(this.timestamp);
                sfp.addItem(item);
            } else {
                this.log.error(new StringBuilder(STRINGS[19]).append(name).toString());
            }
        }
        catch (NumberFormatException ex) {
            throw ex;
        }
    }

    /**
     * Nodes whose text is empty or only whitespace are skipped before dispatch, so they change
     * nothing on the item.
     */
    public void parseNode(Node n, SfpTransceiver item) {
        String name = n.getNodeName();
        String value = n.getTextContent();
        String normalizedValue;
        try {
            if (value.trim().isEmpty()) {
                return;
            }
            normalizedValue = normalizeValue(name, value);
        } catch (NumberFormatException ex) {
            throw ex;
        }
        dispatchField(n, item, name, normalizedValue);
    }

    /**
     * Only the one matching name gets a blank value replaced by a default; every other value is
     * returned unchanged.
     */
    private String normalizeValue(String name, String value) {
        try {
            if ((STRINGS[3].equals(name)) && (EMPTY_TEXT.equals(value.trim()))) {
                value = STRINGS[2];
            }
        }
        catch (NumberFormatException ex) {
            throw ex;
        }
        return value;
    }

    private void dispatchField(Node n, SfpTransceiver item, String name, String value) {
        // Selects a case by hash code and then confirms with equals, so a different name with the
        // same hash breaks out without effect; names with no case return silently, unlike
        // parseElement, which logs them.
        switch (name.hashCode()) {
            case -441286986:
                if (!name.equals(STRINGS[13])) {
                    break;
                }
                // parseDate returns null on bad input, so an unparsable date clears this field
                // instead of keeping an older value.
                item.setThirdRangeFirst(parseDate(value));

                break;
            case 766534838:
                if (!name.equals(STRINGS[5])) {
                    break;
                }
                item.setStatus(value);

                break;
            case 1223221930:
                if (!name.equals(STRINGS[17])) {
                    break;
                }
                item.setFourthRangeFirst(parseDate(value));

                break;
            case -352670195:
                if (!name.equals(STRINGS[6])) {
                    break;
                }
                item.setFourthRangeSecond(parseDate(value));

                break;
            case -1286451298:
                if (!name.equals(STRINGS[11])) {
                    break;
                }
                item.setSecondRangeFirst(value);

                break;
            case -1526331009:
                if (!name.equals(STRINGS[16])) {
                    break;
                }
                // Replaces the shared timestamp, which also changes the stamp on items built later
                // until updateTimestamp is called.
                this.timestamp = parseDate(value);

                break;
            case 91329123:
                if (!name.equals(STRINGS[8])) {
                    break;
                }
                item.setFirstRangeFirst(value);

                break;
            case -1752235804:
                if (!name.equals(STRINGS[15])) {
                    break;
                }
                item.setUnit(value);

                break;
            case 489745356:
                if (!name.equals(STRINGS[9])) {
                    break;
                }
                item.setSecondRangeSecond(value);

                break;
            case 236256229: {
                if (!name.equals(STRINGS[7])) {
                    break;
                }
                // Each child goes to parseListEntry, which ignores children whose names do not
                // match.
                NodeList childNodes = n.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++)
                    parseListEntry(childNodes.item(i), item);

                break;
            }
            case -643444393:
                if (!name.equals(STRINGS[10])) {
                    break;
                }
                // Overrides the whole-node text that parseElement stored, so this child's value
                // becomes the item's info.
                this.currentText = value;

                break;
            case -756700392:
                if (!name.equals(STRINGS[14])) {
                    break;
                }
                item.setThirdRangeSecond(parseDate(value));

                break;
            case 918639168:
                if (!name.equals(STRINGS[12])) {
                    break;
                }
                item.setFirstRangeSecond(value);

                break;
            default:
                return;
        }
    }

    private Date parseDate(String value) {
        // A new formatter is created on each call, so no formatter state carries over between
        // calls; a parse failure is logged and returns null.
        SimpleDateFormat sdf = new SimpleDateFormat(STRINGS[1]);
        try {
            return sdf.parse(value);
        } catch (ParseException ex) {
            this.log.error(STRINGS[0]);
        }
        return null;
    }

    /**
     * Builds one channel from the key/value children of a matching node and appends it to the
     * item.
     */
    private void parseListEntry(Node n, SfpTransceiver item) {
        if (STRINGS[4].equals(n.getNodeName())) {
            SfpChannel channel = new SfpChannel();
            NodeList childNodes = n.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                parseKeyValue(childNodes.item(i), channel);
            }
            item.addChannel(channel);
        }
    }

    /**
     * Each child sets one channel property by name; names that match no branch are ignored.
     */
    private void parseKeyValue(Node n, SfpChannel channel) {
        String name = n.getNodeName();
        String value = n.getTextContent();
        try {
            if (STRINGS[24].equals(name)) {
                channel.setName(value);
            } else if (STRINGS[22].equals(name)) {
                channel.setValue(value);
            } else if (STRINGS[25].equals(name)) {
                channel.setUnit(value);
            } else if (STRINGS[23].equals(name)) {
                SfpRate.Kind[] kinds;
                // Compares the value, converted to upper case, with each enum constant's name, so
                // "abc" and "Abc" both match a constant named ABC; if nothing matches, the kind
                // becomes EMPTY.
                int i = (kinds = SfpRate.Kind.values()).length;
                for (int j = 0; j < i; j++) {
                    SfpRate.Kind k = kinds[j];
                    if (k.name().equals(value.toUpperCase())) {
                        channel.setKind(k);
                        return;
                    }
                }
                channel.setKind(SfpRate.Kind.EMPTY);
            }
        } catch (NumberFormatException ex) {
            throw ex;
        }
    }

}
