/*
 * Parses an XML payload carried as the text of a DOM node and applies the create, update and
 * delete operations in it to a caller-supplied list of link pairs. merge gives that list and a
 * StAX reader over the text to readEntries. readEntries scans for object elements and, by one
 * attribute's value, sends each to a link, module or item handler; the handler sets currentId and
 * currentAction and then reads the element's children from the same reader. When the stream is
 * exhausted, SfpLinkResolver.resolve receives the pairs, the stored modules and the queued items,
 * and the list is returned. The module map and item list live on the instance and are never
 * cleared between merge calls.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.FieldSetter;

/**
 * All parse state sits in instance fields shared by the helpers, so one instance can handle only
 * one payload at a time.
 */
public class SfpXmlParser
    implements NodeParser
{

    protected static final String ATTR_SEPARATOR;

    private static final String EMPTY_TEXT = "";

    private static final String SECONDARY_TEXT;

    private static final String TRAILING_TEXT = "";

    /**
     * Set by readEntries(InputStream) and advanced by every read helper; each helper leaves the
     * cursor where the next one, or the outer scan, resumes.
     */
    private XMLStreamReader reader;

    /**
     * Taken from the object element's attributes in readEntries before a handler is chosen; the
     * read and apply helpers use these fields instead of parameters.
     */
    private String currentId;

    private String currentAction;

    private Logger log;

    public SfpXmlParser()
    {
        log = Logger.getLogger(getClass());
    }

    /**
     * merge replaces this with the caller's list, so appended pairs and deletion flags change that
     * list in place.
     */
    private List<SfpLinkPair> entries = new ArrayList<SfpLinkPair>();

    /**
     * Modules from CREATE operations, keyed by id; a later CREATE with the same id replaces the
     * earlier entry, and findModules includes the stored module for its id.
     */
    private Map<String, SfpPart> modulesById = new HashMap<String, SfpPart>();

    /**
     * Transceivers from CREATE operations whose kind is not EMPTY, handed to the resolver after
     * the stream ends.
     */
    private List<SfpItem> items = new ArrayList<SfpItem>();

    /**
     * Ends of the pair that readPairEntry is reading, created fresh for each pair and read by
     * findPairByEnds; copyPairFields attaches these same objects to the pair.
     */
    private SfpModule endA;

    private SfpModule endB;

    /**
     * Element names, attribute names and a log message used throughout by fixed index, filled once
     * in the static block, so changing an entry's position changes which name a comparison
     * matches.
     */
    private static final String strings[];
    static {
        ATTR_SEPARATOR = decode("");
        SECONDARY_TEXT = decode("");
        String as[] = new String[32];
        as[0] = decode("");
        as[1] = decode("");
        as[2] = decode("");
        as[3] = decode("");
        as[4] = decode("");
        as[5] = decode("");
        as[6] = decode("");
        as[7] = decode("");
        as[8] = decode("");
        as[9] = decode("");
        as[10] = decode("");
        as[11] = decode("");
        as[12] = decode("");
        as[13] = decode("");
        as[14] = decode("");
        as[15] = decode("");
        as[16] = decode("");
        as[17] = decode("");
        as[18] = decode("");
        as[19] = decode("");
        as[20] = decode("");
        as[21] = decode("");
        as[22] = decode("");
        as[23] = decode("");
        as[24] = decode("");
        as[25] = decode("");
        as[26] = decode("");
        as[27] = decode("");
        as[28] = decode("");
        as[29] = decode("");
        as[30] = decode("");
        as[31] = decode("");
        strings = as;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        for(int index = 0; index < ac.length; index++)
        {
            int key;
            // The key cycles with period five, so index 7 uses case 2 (84) just as index 2 does;
            // XOR undoes itself, so applying decode twice returns the input.
            switch(index % 5)
            {
            case 0:
                key = 58;
                break;
            case 1:
                key = 2;
                break;
            case 2:
                key = 84;
                break;
            case 3:
                key = 39;
                break;
            default:
                key = 35;
                break;
            }
            ac[index] = (char)(ac[index] ^ key);
        }
        return new String(ac).intern();
    }

    private List<SfpLinkPair> readEntries(InputStream inputStream)
        throws XMLStreamException
    {
        // External entities are disabled, so references to outside resources in the payload are
        // not resolved.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // Stored in the field because the no-argument readEntries and every helper read from this
        // reader, not from a parameter.
        reader = factory.createXMLStreamReader(inputStream);
        return readEntries();
    }

    @Override
    public List<SfpLinkPair> merge(Node node, List<SfpLinkPair> list)
    {
        try
        {
            // The node's text content is itself an XML document; it is trimmed and turned into
            // bytes with the platform default charset before parsing.
            String xml = node.getTextContent().trim();
            // The list is assigned before parsing, so if parsing fails partway, changes already
            // applied remain in the caller's list.
            entries = list;
            return readEntries(new ByteArrayInputStream(xml.getBytes()));
        } catch(Exception exception)
        {
            // Any exception, including XML and null-pointer errors, is logged and swallowed, and
            // the caller gets its own list back.
            log.error(strings[30], exception);
        }
        return list;
    }

    private List<SfpLinkPair> readEntries()
        throws XMLStreamException
    {
        // Reads until hasNext is false; only start elements with the object element name are
        // examined, and every other event, including children no handler consumed, is skipped.
        do
        {
            if(!reader.hasNext())
                break;
            if(reader.next() != XMLStreamConstants.START_ELEMENT)
                continue;
            if(!strings[6].equals(reader.getLocalName()))
                continue;

            // This attribute's value selects one of three handlers; a missing or unrecognized
            // value sends nothing to a handler, and the outer loop skips the element's children.
            String objectType = reader.getAttributeValue(null, strings[5]);

            try
            {
                if(strings[1].equals(objectType))
                {
                    // Each kind reads its id and action from its own attribute names, and these
                    // must be set before the handler runs because the handlers read the fields.
                    currentId = reader.getAttributeValue(null, strings[8]);
                    currentAction = reader.getAttributeValue(null, strings[10]);
                    applyLinkChange();
                } else

                if(strings[3].equals(objectType))
                {
                    currentId = reader.getAttributeValue(null, strings[2]);
                    currentAction = reader.getAttributeValue(null, strings[9]);
                    applyModuleChange();
                } else
                if(strings[4].equals(objectType))
                {
                    currentId = reader.getAttributeValue(null, strings[7]);
                    currentAction = reader.getAttributeValue(null, strings[0]);
                    applyItemChange();
                }
            }
            catch(XMLStreamException xse) {
               throw xse;
            }

        } while(true);
        // Runs only once the stream is exhausted, so the resolver sees every module and item
        // gathered by this instance, including those from earlier merge calls.
        SfpLinkResolver.resolve(this, entries, new ArrayList(modulesById.values()), items);
        return entries;
    }

    private void applyLinkChange()
        throws XMLStreamException
    {
        try
        {
            // DELETE reads none of the element's children; the outer loop then passes over them,
            // reacting only to further object start elements.
            if(OperationType.DELETE.toString().equals(currentAction))
            {
                markDeleted();
                return;
            }
            readPairEntry();
        } catch(XMLStreamException xse) {
           throw xse;
        }
    }

    private void applyModuleChange()
        throws XMLStreamException
    {
        try
        {
            if(OperationType.DELETE.toString().equals(currentAction))
            {
                markModulesDeleted();
                return;
            }
            readModule();
        } catch(XMLStreamException xse)  {
           throw xse;
        }
    }

    private void applyItemChange()
        throws XMLStreamException
    {
        try
        {
            if(OperationType.DELETE.toString().equals(currentAction))
            {
                removeItems();
                return;
            }

            readItem();
        } catch(XMLStreamException xse) {
            throw xse;
        }
    }

    private void markDeleted()
    {
    	// Flags the pair with currentId instead of removing it, so a later CREATE with the same
    	// ends can revive it in applyPair; if no pair matches, nothing changes.
    	SfpLinkEntry pairEntry = (SfpLinkEntry) findPairById();
    	if (pairEntry != null) {
            pairEntry.setDeleted(true);
    	}
    }

    // Reads a pair entry: the two end ids and the pair's own fields.
    private void readPairEntry() throws XMLStreamException
    {
        // Consumes events until the pair's closing element; the two end-id children go to endA and
        // endB, and every other named child goes through FieldSetter onto the new pair.
        boolean done = false;
        SfpLinkEntry pair = new SfpLinkEntry();
        endA = new SfpModule();
        endB = new SfpModule();
        do
        {
            if(done)
                break;
            if(reader.hasNext()) {
                int next = reader.next();
                try {
                    if ((next == XMLStreamConstants.START_ELEMENT) && ("".equals(reader.getLocalName()))) {
                        String attrName = reader.getAttributeValue(null, strings[24]);
                        // getElementText advances the reader to the child's end element, so the
                        // next loop pass starts after this child.
                        String attrValue = reader.getElementText();
                        if(strings[23].equals(attrName)) {
                            endA.setId(attrValue);
                        } else
                        if(strings[22].equals(attrName)) {
                            endB.setId(attrValue);
                        } else {

                            FieldSetter.set(pair, attrName, attrValue);
                        }
                    } else {
                        if ((next == XMLStreamConstants.END_ELEMENT) && strings[21].equals(reader.getLocalName())) {
                              // The pair is applied only when its closing element arrives; if the
                              // stream ends first, the read pair is dropped.
                              applyPair(pair);
                              done = true;
                        }
                    }
                } catch (XMLStreamException xse) {
                    throw xse;
                }
            } else {
                done = true;
            }
        } while(true);
    }

    private void markModulesDeleted()
    {
        boolean done = false;
        // Marks each reference that findModules returns, once per occurrence, whether it is an end
        // of a pair, deleted or not, or the stored module for the id.
        Iterator modules = findModules(currentId).iterator();
        do
        {
            if(done)
                break;
            if(modules.hasNext())
            {
                SfpModule module = (SfpModule) modules.next();
                module.markDeleted();
            } else {
                done = true;
            }
        } while(true);
    }

    private void readModule()
        throws XMLStreamException
    {
        boolean done = false;
        SfpModule comp = new SfpModule();
        // The id is set before the children are read, so a child carrying the same field name
        // would overwrite it.
        FieldSetter.set(comp, strings[13], currentId);
        do
        {
            if(done)
                break;
            if(reader.hasNext()) {
                int next = reader.next();
                try {
                    if (next == XMLStreamConstants.START_ELEMENT) {
                        if ("".equals(reader.getLocalName())) {
                            String attrName = reader.getAttributeValue(null, strings[12]);
                            String text = reader.getElementText();
                            FieldSetter.set(comp, attrName, text);
                        }
                    } else {
                        if ((next == XMLStreamConstants.END_ELEMENT) && strings[11].equals(reader.getLocalName())) {
                            // The module is registered only at its closing element; if the stream
                            // ends first, it is discarded.
                            registerModule(comp);
                            done = true;
                        }
                    }
                } catch (XMLStreamException xse) {
                    throw xse;
                }
            } else {
                done = true;
            }
        } while(true);
    }

    private void removeItems()
    {
        boolean done = false;
        // Removes the item with currentId from both ends of every pair, including pairs flagged
        // deleted, by checking each FieldKind slot; the queued items list is not touched.
        Iterator iterator = entries.iterator();
        do
        {
            if(done)
                break;
            if(iterator.hasNext())
            {
                SfpLinkPair pair = (SfpLinkPair) iterator.next();
                SfpModule moduleA = (SfpModule) pair.getEndA();
                SfpModule moduleB = (SfpModule) pair.getEndB();
                FieldKind kinds[];
                // A module is addressed one FieldKind at a time, so an item is found by testing
                // each kind's slot and comparing ids.
                int n = (kinds = FieldKind.values()).length;
                int index = 0;
                boolean done1 = false;
                do
                {
                    if(done1)
                        break;
                    if(index < n)
                    {
                        FieldKind fieldKind = kinds[index];
                        SfpItem item = moduleA.getItem(fieldKind);
                        if(item != null && item.getId().equals(currentId))
                        {
                            moduleA.removeItem(fieldKind);
                        }
                        SfpItem item1 = moduleB.getItem(fieldKind);
                        if(item1 != null && item1.getId().equals(currentId))
                        {
                            moduleB.removeItem(fieldKind);
                        }
                        index++;
                    } else
                    {
                        done1 = true;
                    }
                } while(true);
            } else
            {
                done = true;
            }
        } while(true);
    }

    private void readItem()
        throws XMLStreamException
    {
        boolean done = false;
        SfpTransceiver sfp = new SfpTransceiver();
        // As with modules, the id is set before the children, so a child field with the same name
        // would override it.
        FieldSetter.set(sfp, strings[20], currentId);
        do
        {
            if(done)
                break;
            if(reader.hasNext()) {
                int next = reader.next();
                try {
                    if (next == XMLStreamConstants.START_ELEMENT) {
                        if ("".equals(reader.getLocalName())) {
                            String attrName = reader.getAttributeValue(null, strings[18]);
                            String text = reader.getElementText();
                            if(strings[15].equals(attrName) && "".equals(text))
                            {
                                text = new StringBuilder("").append(text).toString();
                            }
                            FieldSetter.set(sfp, attrName, text);
                        } else {
                            // A non-field child with this name and attribute value hands the
                            // reader to readChannels, which consumes events up to its own closing
                            // element.
                            if (strings[17].equals(reader.getLocalName())) {
                                String s3 = reader.getAttributeValue(null, strings[16]);
                                if(strings[19].equals(s3)) {
                                    readChannels(sfp);
                                }
                            }
                        }
                    } else {
                        if ((next == XMLStreamConstants.END_ELEMENT) && strings[14].equals(reader.getLocalName())) {
                            // The item is applied only at its closing element; if the stream ends
                            // first, it is discarded.
                            applyItem(sfp);
                            done = true;
                        }
                    }
                } catch (XMLStreamException xse) {
                    throw xse;
                }
            } else {
                done = true;
            }
        } while(true);
    }

    private SfpLinkPair findPairById()
    {
        boolean done = false;
        // Linear search of entries, deleted pairs included; the first pair whose id equals
        // currentId wins, otherwise null.
        Iterator iterator = entries.iterator();
        do
        {
            if(done)
                break;
            if(iterator.hasNext())
            {
                SfpLinkPair pair = (SfpLinkPair) iterator.next();
                if(pair.getId().equals(currentId))
                {
                    return pair;
                }
            } else
            {
                done = true;
            }
        } while(true);
        return null;
    }

    private SfpLinkPair findPairByEnds()
    {
        boolean done = false;
        // Matches both end ids in order, so a stored pair (X, Y) does not match a read of (Y, X);
        // deleted pairs are included, which lets applyPair revive them.
        Iterator iterator = entries.iterator();
        do
        {
            if(done)
                break;
            if(iterator.hasNext())
            {
                SfpLinkPair pair = (SfpLinkPair) iterator.next();
                String idA = pair.getEndA().getId();
                String idB = pair.getEndB().getId();
                if(idA.equals(endA.getId()) && idB.equals(endB.getId()))
                {
                    return pair;
                }
            } else
            {
                done = true;
            }
        } while(true);
        return null;
    }

    private void registerModule(SfpModule module)
    {
        // CREATE stores the module by id; UPDATE copies its parameters onto every existing
        // reference from findModules; any other action discards it.
        if(currentAction.equals(OperationType.CREATE.toString()))
        {
            modulesById.put(module.getId(), module);
            return;
        }
        if(currentAction.equals(OperationType.UPDATE.toString()))
        {
            boolean done1 = false;
            Iterator known = findModules(module.getId()).iterator();
            do
            {
                if(done1)
                    break;
                if(known.hasNext())
                {
                    SfpModule knownModule = (SfpModule) known.next();
                    copyModuleFields(module, knownModule);
                } else
                {
                    done1 = true;
                }
            } while(true);
        }
    }

    private void applyPair(SfpLinkEntry read)
    {
        // CREATE reuses the pair with the same ends, clearing its deleted flag, or appends a new
        // one, then overwrites its id, ends and cable delay. UPDATE changes only the cable delay
        // of an existing pair; with no such pair, or any other action, nothing happens.
        SfpLinkEntry pair = (SfpLinkEntry) findPairByEnds();
        if(currentAction.equals(OperationType.CREATE.toString()))
        {
            if(pair == null)
            {
                pair = new SfpLinkEntry();
                entries.add(pair);
            } else
            {
                pair.setDeleted(false);
            }
            copyPairFields(read, pair);
            return;
        }
        if(pair != null && currentAction.equals(OperationType.UPDATE.toString()))
        {
            copyCableDelay(read, pair);
        }
    }

    private void copyPairFields(SfpLinkEntry from, SfpLinkEntry to) {
    	FieldSetter.set(to, strings[31], currentId);
        // The pair now holds the newly read end objects, replacing whatever end modules it had
        // before.
        to.setEndA(endA);
        to.setEndB(endB);
        copyCableDelay(from, to);
    }

    private void copyCableDelay(SfpLinkEntry from, SfpLinkEntry to) {
        // The value and the extra value are copied separately, and an absent one leaves the
        // target's value unchanged, so an UPDATE without a cable delay keeps the old delay.
        Optional<String> cableDelay = from.getAttribute(LinkAttribute.LINK_CABLE_DELAY);
        if(cableDelay.isPresent()) {
        	to.setAttribute(LinkAttribute.LINK_CABLE_DELAY, cableDelay.orElse(""));
        }
        cableDelay = from.getExtraAttribute(LinkAttribute.LINK_CABLE_DELAY);
        if(cableDelay.isPresent()) {
        	to.setExtraAttribute(LinkAttribute.LINK_CABLE_DELAY, cableDelay.orElse(null));
        }
    }

    private List<SfpPart> findModules(String id)
    {
        boolean done = false;
        // Collects every pair end with this id, deleted pairs included, then appends the stored
        // module for the id; the same object can appear more than once if several pairs share it.
        List<SfpPart> list = new ArrayList<SfpPart>();
        Iterator iterator = entries.iterator();
        do
        {
            if(done)
                break;
            if(iterator.hasNext())
            {
                SfpLinkPair pair = (SfpLinkPair) iterator.next();
                SfpPart partA = pair.getEndA();
                SfpPart partB = pair.getEndB();
                if(partA.getId().equals(id))
                {
                    list.add(partA);
                }
                if(partB.getId().equals(id))
                {
                    list.add(partB);
                }
            } else
            {
                done = true;
            }
        } while(true);

        if(modulesById.get(id) != null)
        {
            list.add(modulesById.get(id));
        }
        return list;
    }

    private void readChannels(SfpTransceiver item)
        throws XMLStreamException
    {
        // A fresh channel exists from the start, so fields that arrive before any channel start
        // element still land on an object.
        SfpChannel channel = new SfpChannel();
        while(reader.hasNext()){
            int next = reader.next();
            try
            {
                if(next == XMLStreamConstants.START_ELEMENT)
                {
                    // One element name starts a new channel, field children fill the current one,
                    // and the end of another name adds it to the item.
                    if(strings[27].equals(reader.getLocalName())) {
                        channel = new SfpChannel();
                    } else
                    if("".equals(reader.getLocalName())){
                        String attrName = reader.getAttributeValue(null, strings[29]);
                        String attrValue = reader.getElementText();
                        FieldSetter.set(channel, attrName, attrValue);
                    }
               } else {
                   if ((next == XMLStreamConstants.END_ELEMENT) && strings[26].equals(reader.getLocalName())) {
                       item.addChannel(channel);
                   } else {
                       // Returns at the end of the channel list; if the stream ends first, the
                       // loop exits with the channels added so far.
                       if ((next == XMLStreamConstants.END_ELEMENT) && strings[28].equals(reader.getLocalName())) {
                           return;
                       }
                   }
               }
            } catch (XMLStreamException xse) {
                throw xse;
            }

        } // hasNext()
    }

    private void applyItem(SfpTransceiver sfp)
    {
        // CREATE queues the transceiver for the resolver; UPDATE merges it into an item already
        // attached to a pair end; any other action drops it.
        if(currentAction.equals(OperationType.CREATE.toString()))
        {
            addItem(sfp);
            return;
        }
        if(currentAction.equals(OperationType.UPDATE.toString()))
        {
            mergeItem(sfp);
        }
    }

    public void addItem(SfpTransceiver sfp)
    {
        // Items of EMPTY kind are never queued.
        if(sfp.getKind() != FieldKind.EMPTY)
        {
            items.add(sfp);
        }
    }

    public void mergeItem(SfpTransceiver update)
    {
        // Only items on ends of non-deleted pairs are searched, not the queued items list; when no
        // match is found, the update is discarded.
        SfpTransceiver known = (SfpTransceiver) findItem(update
                .getId());
        if(known == null)
        {
            return;
        }
        // Each range bound is copied only when the update carries it, so a partial update keeps
        // the other bounds; e.g. an update with only the first range's first value changes just
        // that value.
        if(update.hasSecondRangeSecond())
        {
            known.setSecondRangeSecond(update.getSecondRange().getSecond());
        }
        if(update.hasSecondRangeFirst())
        {
            known.setSecondRangeFirst(update.getSecondRange().getFirst());
        }
        if(update.hasFirstRangeSecond())
        {
            known.setFirstRangeSecond(update.getFirstRange().getSecond());
        }
        if(update.hasFirstRangeFirst())
        {
            known.setFirstRangeFirst(update.getFirstRange().getFirst());
        }
        // Rates are replaced as a whole only when the update carries at least one; an empty rate
        // list leaves the existing rates.
        if(update.getRates().size() > 0)
        {
            known.clearRates();
            boolean done1 = false;
            Iterator iterator = update.getRates()
                    .iterator();
            do
            {
                if(done1)
                    break;
                if(iterator.hasNext())
                {
                    SfpRate rate = (SfpRate) iterator.next();
                    known.addRate(rate);
                } else
                {
                    done1 = true;
                }
            } while(true);
        }
        if(update.hasFourthRangeSecond())
        {
            known.setFourthRangeSecond(update.getFourthRange().getSecond());
        }
        if(update.hasFourthRangeFirst())
        {
            known.setFourthRangeFirst(update.getFourthRange().getFirst());
        }
        if(update.hasThirdRangeSecond())
        {
            known.setThirdRangeSecond(update.getThirdRange().getSecond());
        }
        if(update.hasThirdRangeFirst())
        {
            known.setThirdRangeFirst(update.getThirdRange().getFirst());
        }
        // A null info in the update keeps the existing info.
        if(update.getInfo() != null)
        {
            known.setInfo(update.getInfo());
        }
    }

    private SfpItem findItem(String id)
    {
        boolean done = false;
        Iterator iterator = entries.iterator();
        do
        {
            if(done)
                break;
            if(iterator.hasNext()) {
            	SfpLinkPair pair = (SfpLinkPair) iterator.next();
            	// continue jumps to the always-true loop test, so the next pair is examined.
            	if (pair.isDeleted()) {
            		continue;
            	}

            	SfpModule moduleA = (SfpModule) pair.getEndA();
            	SfpModule moduleB = (SfpModule) pair.getEndB();
            	boolean done1 = false;
                // End A's items are searched before end B's, and the first id match is returned.
                Iterator iterator1 = moduleA.getItems().iterator();
                do
                {
                    if(done1)
                        break;
                    if(iterator1.hasNext())
                    {
                        SfpItem item = (SfpItem) iterator1.next();
                        if(item.getId().equals(id))
                        {
                            return item;
                        }
                    } else
                    {
                        done1 = true;
                    }
                } while(true);
                done1 = false;
                Iterator iterator2 = moduleB.getItems().iterator();
                do
                {
                    if(done1)
                        break;
                    if(iterator2.hasNext())
                    {
                        SfpItem item = (SfpItem) iterator2.next();
                        if(item.getId().equals(id))
                        {
                            return item;
                        }
                    } else
                    {
                        done1 = true;
                    }
                } while(true);
            } else
            {
                done = true;
            }
        } while(true);
        return null;
    }

    private void copyModuleFields(SfpModule from, SfpModule to)
    {
        // Copies the eleven listed parameters, then the extra values of the four bit-rate
        // parameters; any value absent in the source keeps the target's, so an update overwrites
        // only what it carries.
        Arrays
                .asList(new SfpParameterId[] {
        SfpParameterId.COMPLIANCE_CODE,
        SfpParameterId.CONNECTOR_TYPE,
        SfpParameterId.LINK_BIT_RATE,
        SfpParameterId.LOWER_BIT_RATE_LIMIT,
        SfpParameterId.NOMINAL_BIT_RATE,
        SfpParameterId.PART_NUMBER,
        SfpParameterId.REVISION,
        SfpParameterId.RX_POWER_MEASUREMENT,
        SfpParameterId.SERIAL_NUMBER,
        SfpParameterId.UPPER_BIT_RATE_LIMIT,
        SfpParameterId.VENDOR })
                .forEach(id -> {
                    Optional<String> value = from.getParameter(id);
                    if (value.isPresent()) {
                        to.setParameter(id, value.get());
                    }
                });

        Arrays
                .asList(new SfpParameterId[] {
        SfpParameterId.LINK_BIT_RATE,
        SfpParameterId.NOMINAL_BIT_RATE,
        SfpParameterId.UPPER_BIT_RATE_LIMIT,
        SfpParameterId.LOWER_BIT_RATE_LIMIT })
                .forEach(id -> {
                    Optional<String> value = from.getExtraParameter(id);
                    if (value.isPresent()) {
                        to.setExtraParameter(id, value.get());
                    }
                });
    }

    @Override
    public String stripSuffix(String itemId)
    {
        // Returns the id up to, but not including, the last occurrence of the separator, so with
        // separator S, "aSbSc" gives "aSb"; if the separator is absent, lastIndexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        return itemId.substring(0, itemId.lastIndexOf(strings[25]));
    }
}
