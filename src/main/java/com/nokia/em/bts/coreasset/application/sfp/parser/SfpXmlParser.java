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
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.FieldSetter;

public class SfpXmlParser
    implements NodeParser
{

    protected static final String ATTR_SEPARATOR;

    private static final String EMPTY_TEXT = "";

    private static final String SECONDARY_TEXT;

    private static final String TRAILING_TEXT = "";

    private XMLStreamReader reader;

    private String currentId;

    private String currentAction;

    private Logger log;

    public SfpXmlParser()
    {
        log = Logger.getLogger(getClass());
    }

    private List<SfpLinkPair> entries = new ArrayList<SfpLinkPair>();

    private Map<String, SfpPart> modulesById = new HashMap<String, SfpPart>();

    private List<SfpItem> items = new ArrayList<SfpItem>();

    private SfpModule endA;

    private SfpModule endB;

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
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        reader = factory.createXMLStreamReader(inputStream);
        return readEntries();
    }

    @Override
    public List<SfpLinkPair> merge(Node node, List<SfpLinkPair> list)
    {
        try
        {
            String s = node.getTextContent().trim();
            entries = list;
            return readEntries(new ByteArrayInputStream(s.getBytes()));
        } catch(Exception exception)
        {
            log.error(strings[30], exception);
        }
        return list;
    }

    private List<SfpLinkPair> readEntries()
        throws XMLStreamException
    {
        do
        {
            if(!reader.hasNext())
                break;
            if(reader.next() != 1)
                continue;
            if(!strings[6].equals(reader.getLocalName()))
                continue;

            String s1 = reader.getAttributeValue(null, strings[5]);

            try
            {
                if(strings[1].equals(s1))
                {
                    currentId = reader.getAttributeValue(null, strings[8]);
                    currentAction = reader.getAttributeValue(null, strings[10]);
                    applyEntryChange();
                } else

                if(strings[3].equals(s1))
                {
                    currentId = reader.getAttributeValue(null, strings[2]);
                    currentAction = reader.getAttributeValue(null, strings[9]);
                    applyLinkChange();
                } else
                if(strings[4].equals(s1))
                {
                    currentId = reader.getAttributeValue(null, strings[7]);
                    currentAction = reader.getAttributeValue(null, strings[0]);
                    applySfpChange();
                }
            }
            catch(XMLStreamException xse) {
               throw xse;
            }

        } while(true);
        SfpLinkResolver.resolve(this, entries, new ArrayList(modulesById.values()), items);
        return entries;
    }

    private void applyEntryChange()
        throws XMLStreamException
    {
        try
        {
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

    private void applyLinkChange()
        throws XMLStreamException
    {
        try
        {
            if(OperationType.DELETE.toString().equals(currentAction))
            {
                deleteMatching();
                return;
            }
            readInfoEntry();
        } catch(XMLStreamException xse)  {
           throw xse;
        }
    }

    private void applySfpChange()
        throws XMLStreamException
    {
        try
        {
            if(OperationType.DELETE.toString().equals(currentAction))
            {
                removeReferences();
                return;
            }

            readGroupEntry();
        } catch(XMLStreamException xse) {
            throw xse;
        }
    }

    private void markDeleted()
    {
    	SfpLinkEntry pairEntry = (SfpLinkEntry) findPairByName();
    	if (pairEntry != null) {
            pairEntry.setDeleted(true);
    	}
    }

    // Reads a pair entry: the two end ids and the pair's own fields.
    private void readPairEntry() throws XMLStreamException
    {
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
                    if ((next == 1) && ("".equals(reader.getLocalName()))) {
                        String attrName = reader.getAttributeValue(null, strings[24]);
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
                        if ((next == 2) && strings[21].equals(reader.getLocalName())) {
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

    private void deleteMatching()
    {
        boolean done = false;
        Iterator comps = findModules(currentId).iterator();
        do
        {
            if(done)
                break;
            if(comps.hasNext())
            {
                SfpModule component = (SfpModule)(SfpPart) comps.next();
                component.markDeleted();
            } else {
                done = true;
            }
        } while(true);
    }

    private void readInfoEntry()
        throws XMLStreamException
    {
        boolean done = false;
        SfpModule comp = new SfpModule();
        FieldSetter.set(comp, strings[13], currentId);
        do
        {
            if(done)
                break;
            if(reader.hasNext()) {
                int next = reader.next();
                try {
                    if (next == 1) {
                        if ("".equals(reader.getLocalName())) {
                            String attrName = reader.getAttributeValue(null, strings[12]);
                            String text = reader.getElementText();
                            FieldSetter.set(comp, attrName, text);
                        }
                    } else {
                        if ((next == 2) && strings[11].equals(reader.getLocalName())) {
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

    private void removeReferences()
    {
        boolean done = false;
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

    private void readGroupEntry()
        throws XMLStreamException
    {
        boolean done = false;
        SfpTransceiver sfp = new SfpTransceiver();
        FieldSetter.set(sfp, strings[20], currentId);
        do
        {
            if(done)
                break;
            if(reader.hasNext()) {
                int next = reader.next();
                try {
                    if (next == 1) {
                        if ("".equals(reader.getLocalName())) {
                            String attrName = reader.getAttributeValue(null, strings[18]);
                            String text = reader.getElementText();
                            if(strings[15].equals(attrName) && "".equals(text))
                            {
                                text = new StringBuilder("").append(text).toString();
                            }
                            FieldSetter.set(sfp, attrName, text);
                        } else {
                            if (strings[17].equals(reader.getLocalName())) {
                                String s3 = reader.getAttributeValue(null, strings[16]);
                                if(strings[19].equals(s3)) {
                                    readChannels(sfp);
                                }
                            }
                        }
                    } else {
                        if ((next == 2) && strings[14].equals(reader.getLocalName())) {
                            addItemFromTransceiver(sfp);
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

    private SfpLinkPair findPairByName()
    {
        boolean done = false;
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
        Iterator iterator = entries.iterator();
        do
        {
            if(done)
                break;
            if(iterator.hasNext())
            {
                SfpLinkPair pair = (SfpLinkPair) iterator.next();
                String s = pair.getEndA().getId();
                String s1 = pair.getEndB().getId();
                if(s.equals(endA.getId()) && s1.equals(endB.getId()))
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

    private void registerModule(SfpModule sfpmodule)
    {
        if(currentAction.equals(OperationType.CREATE.toString()))
        {
            modulesById.put(sfpmodule.getId(), sfpmodule);
            return;
        }
        if(currentAction.equals(OperationType.UPDATE.toString()))
        {
            boolean done1 = false;
            Iterator comps2 = findModules(sfpmodule.getId()).iterator();
            do
            {
                if(done1)
                    break;
                if(comps2.hasNext())
                {
                    SfpModule component2 = (SfpModule)(SfpPart) comps2.next();
                    copyModuleFields(sfpmodule, component2);
                } else
                {
                    done1 = true;
                }
            } while(true);
        }
    }

    private void applyPair(SfpLinkEntry sfppair)
    {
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
            copyPairFields(sfppair, pair);
            return;
        }
        if(pair != null && currentAction.equals(OperationType.UPDATE.toString()))
        {
            copyCableDelay(sfppair, pair);
        }
    }

    private void copyPairFields(SfpLinkEntry sfppair1, SfpLinkEntry sfppair2) {
    	FieldSetter.set(sfppair2, strings[31], currentId);
        sfppair2.setEndA(endA);
        sfppair2.setEndB(endB);
        copyCableDelay(sfppair1, sfppair2);
    }

    private void copyCableDelay(SfpLinkEntry sfppair1, SfpLinkEntry sfppair2) {
        Optional cableDelay0 = sfppair1.getAttribute(LinkAttribute.LINK_CABLE_DELAY);
        if(cableDelay0.isPresent()) {
        	sfppair2.setAttribute(LinkAttribute.LINK_CABLE_DELAY, (String) cableDelay0.orElse(""));
        }
        cableDelay0 = sfppair1.getExtraAttribute(LinkAttribute.LINK_CABLE_DELAY);
        if(cableDelay0.isPresent()) {
        	sfppair2.setExtraAttribute(LinkAttribute.LINK_CABLE_DELAY, (String) cableDelay0.orElse(null));
        }
    }

    private List<SfpPart> findModules(String s)
    {
        boolean done = false;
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
                if(partA.getId().equals(s))
                {
                    list.add(partA);
                }
                if(partB.getId().equals(s))
                {
                    list.add(partB);
                }
            } else
            {
                done = true;
            }
        } while(true);

        if(modulesById.get(s) != null)
        {
            list.add(modulesById.get(s));
        }
        return list;
    }

    private void readChannels(SfpTransceiver sfp1)
        throws XMLStreamException
    {
        SfpChannel chn = new SfpChannel();
        while(reader.hasNext()){
            int next = reader.next();
            try
            {
                if(next == 1)
                {
                    if(strings[27].equals(reader.getLocalName())) {
                        chn = new SfpChannel();
                    } else
                    if("".equals(reader.getLocalName())){
                        String s = reader.getAttributeValue(null, strings[29]);
                        String s1 = reader.getElementText();
                        FieldSetter.set(chn, s, s1);
                    }
               } else {
                   if ((next == 2) && strings[26].equals(reader.getLocalName())) {
                       sfp1.addChannel(chn);
                   } else {
                       if ((next == 2) && strings[28].equals(reader.getLocalName())) {
                           return;
                       }
                   }
               }
            } catch (XMLStreamException xse) {
                throw xse;
            }

        } // hasNext()
    }

    private void addItemFromTransceiver(SfpTransceiver sfp)
    {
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
        if(sfp.getKind() != FieldKind.EMPTY)
        {
            items.add(sfp);
        }
    }

    public void mergeItem(SfpTransceiver sfp1)
    {
        SfpTransceiver sfp = (SfpTransceiver) findItem(sfp1
                .getId());
        if(sfp == null)
        {
            return;
        }
        if(sfp1.hasSecondRangeSecond())
        {
            sfp.setSecondRangeSecond(sfp1.getSecondRange().getSecond());
        }
        if(sfp1.hasSecondRangeFirst())
        {
            sfp.setSecondRangeFirst(sfp1.getSecondRange().getFirst());
        }
        if(sfp1.hasFirstRangeSecond())
        {
            sfp.setFirstRangeSecond(sfp1.getFirstRange().getSecond());
        }
        if(sfp1.hasFirstRangeFirst())
        {
            sfp.setFirstRangeFirst(sfp1.getFirstRange().getFirst());
        }
        if(sfp1.getRates().size() > 0)
        {
            sfp.clearRates();
            boolean done1 = false;
            Iterator iterator = sfp1.getRates()
                    .iterator();
            do
            {
                if(done1)
                    break;
                if(iterator.hasNext())
                {
                    SfpRate rate = (SfpRate) iterator.next();
                    sfp.addRate(rate);
                } else
                {
                    done1 = true;
                }
            } while(true);
        }
        if(sfp1.hasFourthRangeSecond())
        {
            sfp.setFourthRangeSecond(sfp1.getFourthRange().getSecond());
        }
        if(sfp1.hasFourthRangeFirst())
        {
            sfp.setFourthRangeFirst(sfp1.getFourthRange().getFirst());
        }
        if(sfp1.hasThirdRangeSecond())
        {
            sfp.setThirdRangeSecond(sfp1.getThirdRange().getSecond());
        }
        if(sfp1.hasThirdRangeFirst())
        {
            sfp.setThirdRangeFirst(sfp1.getThirdRange().getFirst());
        }
        if(sfp1.getInfo() != null)
        {
            sfp.setInfo(sfp1.getInfo());
        }
    }

    private SfpItem findItem(String s)
    {
        boolean done = false;
        Iterator iterator = entries.iterator();
        do
        {
            if(done)
                break;
            if(iterator.hasNext()) {
            	SfpLinkPair sfpItem = (SfpLinkPair) iterator.next();
            	if (sfpItem.isDeleted()) {
            		continue;
            	}

            	SfpModule moduleA = (SfpModule) sfpItem.getEndA();
            	SfpModule moduleB = (SfpModule) sfpItem.getEndB();
            	boolean done1 = false;
                Iterator iterator1 = moduleA.getItems().iterator();
                do
                {
                    if(done1)
                        break;
                    if(iterator1.hasNext())
                    {
                        SfpItem item = (SfpItem) iterator1.next();
                        if(item.getId().equals(s))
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
                        if(item.getId().equals(s))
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

    private void copyModuleFields(SfpModule comp1, SfpPart comp2)
    {
    	SfpModule module1 = (SfpModule) comp2;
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
                    Optional<String> value = comp1.getParameter(id);
                    if (value.isPresent()) {
                        module1.setParameter(id, value.get());
                    }
                });

        Arrays
                .asList(new SfpParameterId[] {
        SfpParameterId.LINK_BIT_RATE,
        SfpParameterId.NOMINAL_BIT_RATE,
        SfpParameterId.UPPER_BIT_RATE_LIMIT,
        SfpParameterId.LOWER_BIT_RATE_LIMIT })
                .forEach(id -> {
                    Optional<String> value = comp1.getExtraParameter(id);
                    if (value.isPresent()) {
                        module1.setExtraParameter(id, value.get());
                    }
                });
    }

    @Override
    public String stripSuffix(String s)
    {
        return s.substring(0, s.lastIndexOf(strings[25]));
    }
}
