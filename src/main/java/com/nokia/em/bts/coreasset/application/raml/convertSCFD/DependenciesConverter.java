/*
 * Applies dependency-driven edits to a RAML document, one Record per edit, with each public method
 * handling one record kind. Each handler calls skip() on the record, reads its arguments in a
 * fixed order with next(), and calls reportInvalid if a required argument is null. It then selects
 * nodes with document.findNodes and, where a link or list entry holds a given value, adds,
 * removes, changes or moves links, attributes, entries or objects. The unique-value handler first
 * gathers integers already in use into one set, then gives newly added params values allocated
 * from that set.
 */
package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.poseidon.frameworks.raml.RamlAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlScalarAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlListAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlEntry;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.RamlLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Converter methods related to dependencies support
 */
public class DependenciesConverter extends Converter {
	/**
	 * Built once when the class loads, before the key fields below; the unique-value handlers
	 * compare record fields against these slots by index.
	 */
	private static final String[] constants = buildConstants();

	/**
	 * Each key is produced by decode when the class is initialised.
	 */
	public static final String elementKey = decode("");
	public static final String valueKey = decode("");
	public static final String dependenceKey = decode("");
	
    public DependenciesConverter(RamlNode document){
        super(document);
    }
    /**
     * Adds attribute addParamId with value addParamValue to every node matched by srcPathRule
     * whose link paramId equals paramValue; addAttributeIfAbsent is used so repeated records do
     * not duplicate the attribute.
     */
    public void dependence_add_param(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String paramId = rcd.next();
        String paramValue = rcd.next();
        String addParamId = rcd.next();
        String addParamValue = rcd.next();
        
        // All five arguments are needed; the record is rejected before the document is touched, so
        // a partial record changes nothing.
        if (srcPathRule == null || paramId == null || paramValue == null || 
        		addParamId == null || addParamValue == null){
        	reportInvalid(rcd);
        	return;
        }
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for(RamlNode srcNode : srcNodes){
            RamlLink param = srcNode.getLink(paramId);
            // A node without the link, or with a different value, is skipped rather than ending
            // the loop, so every matching node is handled.
            if (param == null||!param.getValue().equals(paramValue)){
                continue;
            }
            RamlNameUtils.addAttributeIfAbsent(srcNode, addParamId, addParamValue);
        }
    }
    
    /**
     * Removes link delParamId from each node matched by srcPathRule whose link paramId equals
     * paramValue.
     */
    public void dependence_del_param(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String paramId = rcd.next();
        String paramValue = rcd.next();
        String delParamId = rcd.next();
        
        if (srcPathRule == null || paramId == null || paramValue == null || delParamId == null){
        	reportInvalid(rcd);
        	return;
        }
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for(RamlNode srcNode : srcNodes){
            RamlLink param = srcNode.getLink(paramId);
            if (param == null||!param.getValue().equals(paramValue)){
                continue;
            }
            srcNode.removeLink(delParamId);
        }
    }
    
    /**
     * Sets the value of link modParamId to modParamValue on each node matched by srcPathRule whose
     * link paramId equals paramValue.
     */
    public void dependence_mod_param(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String paramId = rcd.next();
        String paramValue = rcd.next();
        String modParamId = rcd.next();
        String modParamValue = rcd.next();
        if (srcPathRule == null || paramId == null || paramValue ==null ||  modParamId == null || modParamValue == null){
        	reportInvalid(rcd);
        	return;
        }
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for(RamlNode srcNode : srcNodes){
            RamlLink param = srcNode.getLink(paramId);
            if (param == null||!param.getValue().equals(paramValue)){
                continue;
            }
            RamlLink modParam = srcNode.getLink(modParamId);
            // Only an existing link is changed; a matching node that lacks modParamId gets no new
            // link.
            if (modParam == null){
                continue;
            }
            modParam.setValue(modParamValue);
        }
    }
    
    /**
     * When the first node matched by srcPathRule carries attribute paramId holding subParamId with
     * value subParamVal, every node found by subListsPathRule gets a new empty scalar attribute
     * named addParamId.
     */
    public void dependence_add_param_add_list(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String paramId = rcd.next();
        String subParamId = rcd.next();
        String subParamVal = rcd.next();
        String subListsPathRule = rcd.next();
        String addParamId = rcd.next();
        
        if (srcPathRule == null || paramId == null || subParamId == null || subParamVal == null || subListsPathRule == null || addParamId == null){
        	reportInvalid(rcd);
        	return;
        }
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for(RamlNode srcNode : srcNodes){
            RamlAttribute param = srcNode.getAttribute(paramId);
            if (!RamlNameUtils.hasAttributeValue(param, subParamId, subParamVal)){
                continue;
            }
            // The sub-list nodes come from their own path rule and do not depend on which source
            // node matched.
            List<RamlNode> subLists = document.findNodes(subListsPathRule);
            for (RamlNode subList : subLists){
                RamlScalarAttribute addParam = new RamlScalarAttribute();
                addParam.setName(addParamId);
                subList.addAttribute(addParam);
                // The attribute is pointed back at its owning node after it has been added to that
                // node.
                addParam.setNode(subList);
            }
            // only the first matching source node is processed
            return;
        }
    }
    
    /**
     * For each entry of scalar attribute listId whose link srcParamId equals srcParamValue,
     * removes link changingParamId from the entry, renames it to destParamId and adds it to each
     * node matched by destPathRule.
     */
    public void dependence_list_move_param(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String listId = rcd.next();
        
        String srcParamId = rcd.next();
        String srcParamValue = rcd.next();
        
        String changingParamId = rcd.next();
        
        String destPathRule = rcd.next();
        String destParamId = rcd.next();
        
        if (srcPathRule == null || listId == null || srcParamId == null || srcParamValue == null || 
            changingParamId == null || destPathRule == null || destParamId == null){
        	reportInvalid(rcd);
        	return;
        }
        
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for (RamlNode srcNode : srcNodes){
            // The instanceof test also skips nodes where the attribute is absent, because null is
            // never an instance.
            if (!(srcNode.getAttribute(listId) instanceof RamlScalarAttribute)){
                continue;
            }
            RamlScalarAttribute list = (RamlScalarAttribute)(srcNode.getAttribute(listId));
            Iterator<RamlEntry> it = list.getEntries().iterator();
            while (it.hasNext()){
                RamlEntry entry = it.next();
                RamlLink srcParam = entry.getLink(srcParamId);
                if (srcParam != null && srcParam.getValue().equals(srcParamValue)){
                    //process matched item
                    RamlLink param = entry.getLink(changingParamId);
                    // A matching entry without the link to move is left as it is, and the scan
                    // goes on.
                    if (param == null){
                        continue;
                    }
                    entry.removeLink(changingParamId);
                    // The renamed link is the object just taken from the entry, and that same
                    // object is passed to addLink for every destination node.
                    param.setName(destParamId);
                    List<RamlNode> destNodes = document.findNodes(destPathRule);
                    for (RamlNode destNode : destNodes){
                        destNode.addLink(param);
                    }
                }
            }
        }
    }
    /**
     * Moves each entry of scalar attribute listId whose link srcParamId equals srcParamValue into
     * scalar attribute destListId of the nodes matched by destPathRule.
     */
    public void dependence_move_list_item(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String listId = rcd.next();
        
        String srcParamId = rcd.next();
        String srcParamValue = rcd.next();
        
        String destPathRule = rcd.next();
        String destListId = rcd.next();
        
        
        if (srcPathRule == null || listId == null || srcParamId == null || srcParamValue == null || destPathRule == null || destListId == null){
        	reportInvalid(rcd);
        	return;
        }
        
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        // Destination nodes are looked up once, before any entry moves, so they do not depend on
        // changes made during the loop.
        List<RamlNode> destNodes = document.findNodes(destPathRule);
        for (RamlNode srcNode : srcNodes){
            RamlAttribute attr = srcNode.getAttribute(listId);
            if (!(attr instanceof RamlScalarAttribute)){
                continue;
            }
            RamlScalarAttribute list = (RamlScalarAttribute)(attr);
            Iterator<RamlEntry> it = list.getEntries().iterator();
            while (it.hasNext()){
                RamlEntry entry = it.next();
                RamlLink srcParam = entry.getLink(srcParamId);
                if (srcParam != null && srcParam.getValue().equals(srcParamValue)){
                    //process matched item
                    for(RamlNode destNode : destNodes){
                        RamlAttribute destAttr = destNode.getAttribute(destListId);
                        if (destAttr == null){
                            continue;
                        }
                        // Destinations whose attribute is missing or is not a scalar attribute are
                        // passed over, and the entry stays in its source list for them.
                        if (!(destAttr instanceof RamlScalarAttribute)){
                            continue;
                        }
                        
                        // The entry is removed from the source list and added to a destination for
                        // each destination that qualifies.
                        list.removeEntry(entry);
                        ((RamlScalarAttribute)destAttr).addEntry(entry);
                    }
                }
            }
        }
    }
    
    /**
     * When the first node matched by srcPathRule has link paramId equal to paramValue, creates one
     * object of the class named by addObjPathRule under each candidate name that does not already
     * exist.
     */
    public void dependence_add_obj(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String paramId = rcd.next();
        String paramValue = rcd.next();
        String addObjPathRule = rcd.next();
        if (srcPathRule == null || paramId == null || paramValue == null || addObjPathRule == null){
        	reportInvalid(rcd);
        	return;
        }
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for(RamlNode srcNode : srcNodes){
            RamlLink param = srcNode.getLink(paramId);
            if (param == null ||!param.getValue().equals(paramValue)){
                continue;
            }
            // The class name of the new objects is the simple name taken from addObjPathRule, and
            // the candidate names are listed from the same rule.
            String addedClassName = RamlNameUtils.getSimpleName(addObjPathRule);
            List<String> addObjPaths = RamlNameUtils.listCandidateNames(document, addObjPathRule);
            for (String path : addObjPaths){
                // An unqualified candidate is turned into a full name from the class name before
                // it is looked up, so both lookup and creation use the full name.
                if (!RamlNameUtils.isQualified(path)){
                    path =  RamlNameUtils.buildName(document, addedClassName, path);
                }
                RamlNode node = RamlNameUtils.findChild(document, path, addedClassName);
                // Existing objects are kept, so running the record again creates no duplicates.
                if (node != null){
                    continue;
                }
                node = new RamlNode(path, addedClassName, null);
                // The new node has null as its third constructor argument and is added directly to
                // the document's model.
                document.getModel().addNode(node);
            }
            // only the first matching source node is processed
            return;
        }
    }
    
    /**
     * For each entry of scalar attribute listId whose links paramId1 and paramId2 hold paramValue1
     * and paramValue2, adds a new link modParamId with value modParamValue.
     */
    public void dependence_mod_list_param(Record rcd){
        rcd.skip();
        String srcPathRule = rcd.next();
        String listId = rcd.next();
        
        String paramId1 = rcd.next();
        String paramValue1 = rcd.next();
        String paramId2 = rcd.next();
        String paramValue2 = rcd.next();
        
        String modParamId = rcd.next();
        String modParamValue = rcd.next();
        
        if (srcPathRule == null || listId == null || paramId1 == null || paramValue1 == null || 
            paramId2 == null || paramValue2 == null || modParamId == null || modParamValue == null){
        	reportInvalid(rcd);
        	return;
        }
        
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for (RamlNode srcNode : srcNodes){
            if (!(srcNode.getAttribute(listId) instanceof RamlScalarAttribute)){
                continue;
            }
            RamlScalarAttribute list = (RamlScalarAttribute)(srcNode.getAttribute(listId));
            Iterator<RamlEntry> it = list.getEntries().iterator();
            while (it.hasNext()){
                RamlEntry entry = it.next();
                RamlLink param1 = entry.getLink(paramId1);
                RamlLink param2 = entry.getLink(paramId2);
                // Both selector links must be present; an entry that has only one of them is not
                // changed.
                if ((param1 == null)||(param2) == null){
                    continue;
                }
                // Comparing from the record values means a link holding a null value counts as no
                // match.
                if (!paramValue1.equals(param1.getValue())||!paramValue2.equals(param2.getValue())){
                    continue;
                }
                // A fresh link is added, and any link named modParamId already on the entry is not
                // removed first.
                RamlLink multiParam = new RamlLink(modParamId, modParamValue);
                entry.addLink(multiParam);
            }
        }
    }

    /**
     * Converts list attribute listId on each node matched by srcPathRule into scalar attribute
     * destListId, wrapping each list value in its own entry as a link named entryName.
     */
    public void array_to_list(Record rcd) {
        rcd.skip();
        String srcPathRule = rcd.next();
        String listId = rcd.next();
        String destListId = rcd.next();
        String entryName = rcd.next();
        
        if (srcPathRule == null || listId == null || destListId == null || entryName == null){
        	reportInvalid(rcd);
        	return;
        }
        
        List<RamlNode> srcNodes = document.findNodes(srcPathRule);
        for (RamlNode srcNode : srcNodes){
            RamlAttribute srcList = srcNode.getAttribute(listId);
            RamlAttribute destList = srcNode.getAttribute(destListId);
            
            if (srcList == null || !(srcList instanceof RamlListAttribute)){
                continue;
            }
            // When destListId names the source attribute itself, srcList and destList are the same
            // object, so a new scalar attribute is created; removing listId below then leaves only
            // the converted one.
            if (destList == null || srcList == destList){
                destList = new RamlScalarAttribute();
                destList.setName(destListId);
            }
            // An existing attribute named destListId that is not scalar blocks the conversion, and
            // the source list is left in place.
            if (!(destList instanceof RamlScalarAttribute)){
                continue;
            }
            for (RamlLink src : ((RamlListAttribute)srcList).getValues()){
                // Each source link is renamed in place and reused inside its new entry; for
                // example, values 4 and 7 become two entries, each holding one link named
                // entryName.
                src.setName(entryName);
                RamlEntry entry = new RamlEntry();
                entry.addLink(src);
                ((RamlScalarAttribute)destList).addEntry(entry);
            }
            
            // The source attribute is removed only after all its values have been copied into the
            // destination.
            srcNode.removeAttribute(listId);
            srcNode.addAttribute(destList);
        }
    }
    /**
     * Gives new params integer values that are not already in use: it reads the fields for the
     * chosen unique and selector types, validates them, collects the values in use, then adds
     * params to the nodes matched by srcPathRule.
     */
    public void dependence_add_param_with_unique_value(Record rcd){
        rcd.skip();
        String uniqueType = rcd.next();
        String srcPathRule = rcd.next();
        String valueParam = null;
        String listId = null;
        String residentId = null;
        // The number of extra fields depends on uniqueType: one value param, one list id, or list
        // id, resident id and value param, in that order.
        if (constants[9].equals(uniqueType)){
            valueParam = rcd.next();
        }else if (constants[3].equals(uniqueType)){
            listId = rcd.next();
        }else if (constants[7].equals(uniqueType)){
            listId = rcd.next();
            residentId = rcd.next();
            valueParam = rcd.next();
        }
        // These four fields always follow the type-specific fields, so a wrong uniqueType shifts
        // every later field by one or more places.
        String addParamId = rcd.next();
        String prefixValue = rcd.next();
        String selectorType = rcd.next();
        String selectorValue = rcd.next();
        
        String startId = null;
        String endId = null;
        String entryRangeParam = null;
        // The selector type likewise takes one range param, a start and end id, or all three.
        if (constants[8].equals(selectorType)){
            entryRangeParam = rcd.next();
        }else if (constants[2].equals(selectorType)){
            startId = rcd.next();
            endId = rcd.next();
        }else if (constants[6].equals(selectorType)){
            startId = rcd.next();
            endId = rcd.next();
            entryRangeParam = rcd.next();
        }
        // Required fields are checked only after everything has been read, because the reads above
        // are positional.
        if (uniqueType == null || srcPathRule == null || addParamId == null || prefixValue == null){
        	reportInvalid(rcd);
        	return;
        }
        // Each type-specific check rejects the record when a field that type needs was not
        // supplied.
        if (constants[1].equals(uniqueType) && valueParam == null){
        	reportInvalid(rcd);
        	return;
        }
        
        if (constants[5].equals(uniqueType) && listId == null){
        	reportInvalid(rcd);
        	return;
        }
        
        if (constants[10].equals(uniqueType) && (listId == null || residentId == null || valueParam == null)){
        	reportInvalid(rcd);
        	return;
        }
        
        if (constants[0].equals(selectorType) && entryRangeParam == null){
        	reportInvalid(rcd);
        	return;
        }
       
        if (constants[11].equals(selectorType) && (startId == null || endId == null)){
        	reportInvalid(rcd);
        	return;
        }
        
        if (constants[4].equals(selectorType) && (startId == null || endId == null || entryRangeParam == null)){
        	reportInvalid(rcd);
        	return;
        }
        
        // One set gathers values from both the selector side and the source side, so allocation
        // avoids values found in either place.
        Set<Integer> values = new HashSet<Integer>();
        // The selector call passes selectorValue as the path, entryRangeParam as the value param,
        // startId as the list id and endId as the resident id.
        collectIndexes(selectorType, selectorValue, entryRangeParam, startId, endId, values);
        // The source call passes null as the resident id.
        collectIndexes(uniqueType, srcPathRule, valueParam, listId, null, values);
        // Values are allocated only after both collections, so every value already in use is in
        // the set first.
        applyUniqueValue(uniqueType, listId, residentId, valueParam, addParamId, prefixValue, values, document.findNodes(srcPathRule));
        
        // A nonzero Converter.flag makes each processed record add one to ToolBase.flowCounter.
        if (Converter.flag != 0) {
        	ToolBase.flowCounter++;
        }	
    }
    
    /**
     * Adds the integers in use under one of three layouts: a node link, node list values, or entry
     * links. Other types add nothing.
     */
    private void collectIndexes(String uniqueType, String srcPathRule, String valueParam, String listId, String residentId, Set<Integer> uniqueIndexes){
    	List<RamlNode> srcNodes = new ArrayList<RamlNode>();
    	// A null path leaves the node list empty, so the selected collector contributes no values.
    	if(srcPathRule != null){
    		srcNodes = document.findNodes(srcPathRule);
    	}   
        if (constants[14].equals(uniqueType)){
            uniqueIndexes.addAll(collectValues(srcNodes, valueParam));
            return;
        }
        if (constants[13].equals(uniqueType)){
            uniqueIndexes.addAll(collectValuesByPair(srcNodes, listId, residentId));
            return;
        }
        if (constants[12].equals(uniqueType)){
            uniqueIndexes.addAll(collectValuesByTriple(srcNodes, listId, residentId, valueParam));
        }
    }
       
    /**
     * Picks one of three ways to add the new param: a link on nodes lacking valueParam, a new
     * entry on nodes that have attribute listId, or a link on each resident entry lacking
     * valueParam.
     */
    private void applyUniqueValue(String uniqueType, String listId, String residentId, String valueParam,
            String addParamId, String prefixValue, Set<Integer> uniqueIndexes,
            List<RamlNode> selectedNodes) {
            	
    	if (constants[17].equals(uniqueType)) {
    		// Nodes that already have the valueParam link keep their value and draw nothing from
    		// the set.
    		selectedNodes.stream().filter(node -> node.getLink(valueParam) == null).forEach(node -> node.addLink(createUniqueParam(valueParam, addParamId, prefixValue, uniqueIndexes)));       
    		return;
    	}
    	if (constants[16].equals(uniqueType)) {
    		
    		selectedNodes.stream()
    		.filter(node -> node.getAttribute(listId) != null)
    		.forEach(node -> {
    			// A new entry is added first, and the param goes on whatever getLastEntry then
    			// returns for listId.
    			RamlNameUtils.addEntry(listId, node);
    			// In this mode the new link is named by an empty string instead of valueParam.
    			RamlNameUtils.getLastEntry(node, listId).addLink(createUniqueParam("", addParamId, prefixValue, uniqueIndexes));
    		});
    		return;
    	}
    	if (constants[15].equals(uniqueType)) {
    		
    		// Only nodes where a group named listId is found are visited, and only entries missing
    		// valueParam get a value.
    		selectedNodes.stream()
    		.filter(node -> RamlNameUtils.findGroup(node, listId) != null)
    		.forEach(node -> RamlNameUtils.listEntries(node, listId, residentId)
    				.stream()
    				.filter(entry -> entry.getLink(valueParam) == null)
    				.forEach(entry -> entry.addLink(createUniqueParam(valueParam, addParamId, prefixValue, uniqueIndexes))));
    	}	
    }

    /**
     * Reads link valueParam on each node; nodes without it are dropped in toIntegerSet.
     */
    private Set<Integer> collectValues(List<RamlNode> srcNodes, String valueParam) {
        return toIntegerSet(srcNodes.stream().map(node -> node.getLink(valueParam)));
    }
    
    /**
     * The third argument is passed as the third argument of listValues.
     */
    private Set<Integer> collectValuesByPair(List<RamlNode> srcNodes, String listId, String valueParam) {
        return toIntegerSet(srcNodes.stream().flatMap(node -> RamlNameUtils.listValues(node, listId, valueParam).stream()));
    }
    
    /**
     * Lists the entries named by listId and residentId on each node and reads link valueParam from
     * each of them.
     */
    private Set<Integer> collectValuesByTriple(List<RamlNode> srcNodes, String listId, String residentId, String valueParam){ 
        return toIntegerSet(srcNodes.stream()
            .flatMap(node -> RamlNameUtils.listEntries(node, listId, residentId).stream())
            .map(entry -> entry.getLink(valueParam)));
    }

    /**
     * Null links are dropped and duplicates merge; for example links holding 3, 5, 3 and one null
     * link give the set {3, 5}.
     */
    private Set<Integer> toIntegerSet(Stream<RamlLink> links){
        return links
            .filter(link -> link != null)
            .mapToInt(link -> link.getIntValue())
            .boxed()
            .collect(Collectors.toSet());
    }
    
    /**
     * addParamId and prefixValue are parsed as decimal integers, so a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private RamlLink createUniqueParam(String valueParam, String addParamId, String prefixValue, Set<Integer> uniqueIndexes) {
        return new RamlLink(valueParam, RamlNameUtils.allocateId(uniqueIndexes, Integer.parseInt(addParamId), Integer.parseInt(prefixValue)));
    }
    
    /**
     * Fills 18 slots, one for each index from 0 to 17, by passing a stored string through decode
     * for each slot.
     */
    private static String[] buildConstants(){
        String[] constants = new String[18];
        for (int index = 0; index < constants.length; index++) {
            constants[index] = decode("");
        }
        return constants;
    }

    // Stored strings are XOR-encoded with a repeating five-value key
    private static String decode(String encoded){
        // XOR with the same key restores the input, so calling decode twice gives back the
        // original characters.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character position, so characters 0, 5, 10 and so on all use
            // the first key.
            switch (index % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
