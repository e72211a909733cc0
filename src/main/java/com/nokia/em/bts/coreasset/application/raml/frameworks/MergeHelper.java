/*
 * Merges one generated RAML node into an existing node, one node at a time, touching only
 * attributes and links. applyUpdate either empties the existing node when there is no generated
 * counterpart, or uses applyChanges to replace its contents with only the entries that differ.
 * applyChanges builds that list from collectChangedAttributes (with collectCopiedFields) and
 * collectChangedLinks, and a node left with no changes is removed from its model. mergeAttributes
 * runs before applyUpdate and puts the existing node's values back into the generated node for
 * entries whose metadata is marked preserved. The static ResourceMerger.flowFlag and
 * ToolBase.flowCounter are shared state: several methods branch on the flag, scaleValue counts
 * while it is set, and applyUpdate toggles it once the counter is non-zero, so call order changes
 * later results.
 */
package com.nokia.em.bts.coreasset.application.raml.frameworks;

import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.poseidon.frameworks.raml.RamlAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlListAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlScalarAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlLink;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.metadata.RamlMetadata;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.MetaValue;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.RangeValue;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.ValueUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Functionality to merge an existing RAML node with a newly generated one.
 * Only deals with attributes and links.
 */
public class MergeHelper
{
    /**
     * When false, collectChangedLinks stops after the generated links, so links found only in the
     * existing node are kept instead of being blanked.
     */
    private boolean includeRemovals = true;
    private final Logger logger = Logger.getLogger(MergeHelper.class);

    /**
     * Constructor
     */
    public MergeHelper()
    {
    }

    /**
     * Constructor
     * @param includeRemovals includeRemovals
     */
    public MergeHelper(boolean includeRemovals)
    {
        this.includeRemovals = includeRemovals;
    }

    /**
     * Apply update
     * @param existing existing raml node
     * @param generated newly generated raml node, or null
     */
    public void applyUpdate(RamlNode existing, RamlNode generated)
    {
        // The flag is read once so that the toggle at the end of this call cannot change which
        // branches this same call takes.
        boolean flag = ResourceMerger.flowFlag;
        // With no generated node, the existing node is marked with an operation code and emptied;
        // with the flag clear, that is the whole update.
        if (generated == null)
        {
            existing.setOperation(lookupStrings[5]);
            existing.clearAttributes(); // remove all
            existing.clearLinks(); // remove all
        }

        // applyChanges decides what happens to the node: with changes it gets an operation code
        // (and is still removed when the flag is set); with no changes it is dropped from its
        // model.
        if (generated != null || flag)
        {
            if (applyChanges(existing, generated))
            {
                existing.setOperation(lookupStrings[4]);
                if (flag)
                {
                    existing.getModel().removeNode(existing);
                }
            }
            else
            {
                existing.getModel().removeNode(existing);
            }
        }

        // Nothing shown here resets the counter, so once scaleValue has counted at least once,
        // every later applyUpdate call flips the shared flag again.
        if (ToolBase.flowCounter != 0)
        {
            ResourceMerger.flowFlag = !flag;
        }
    }

    /**
     * Merges attributes of generated RAML with existing one
     *
     * @param existing existing raml node
     * @param generated generated raml node
     */
    public void mergeAttributes(RamlNode existing, RamlNode generated)
    {
        boolean flag = ResourceMerger.flowFlag;
        if (generated == null)
        {
            return;
        }

        // Only entries whose metadata is marked preserved are touched; all other generated links
        // and attributes are left as generated.
        for (RamlLink generatedLink : generated.getLinks())
        {
            RamlMetadata metaData = generatedLink.getMetadata();
            if (metaData != null && metaData.isPreserved())
            {
                // If the existing node lacks the entry, a mandatory entry keeps its generated
                // version, and an optional one is removed from the generated node and, with the
                // flag clear, stays removed.
                if (existing == null || existing.getLink(metaData.getName()) == null)
                {
                    if (metaData.isMandatory())
                    {
                        continue;
                    }

                    generated.removeLink(metaData.getName());
                    logger.debug(new StringBuilder(lookupStrings[0]).append(metaData.getName()).toString());
                    if (!flag)
                    {
                        continue;
                    }
                }
                // Otherwise the existing node's link is added to the generated node, so the value
                // already in place survives the later comparison in applyUpdate.
                generated.addLink(existing.getLink(metaData.getName()));
                logger.debug(new StringBuilder(lookupStrings[2]).append(metaData.getName()).toString());
            }
        }

        for (RamlAttribute generatedAttribute : generated.getAttributes())
        {
            RamlMetadata metaData = generatedAttribute.getMetadata();
            if (metaData != null && metaData.isPreserved())
            {
                if (existing == null || existing.getAttribute(metaData.getName()) == null)
                {
                    if (metaData.isMandatory())
                    {
                        continue;
                    }

                    generated.removeAttribute(metaData.getName());
                    logger.debug(new StringBuilder(lookupStrings[1]).append(metaData.getName()).toString());
                    if (!flag)
                    {
                        continue;
                    }
                }
                // Removing before adding leaves exactly one attribute with this name in the
                // generated node, and it holds the existing value.
                generated.removeAttribute(metaData.getName());
                generated.addAttribute(existing.getAttribute(metaData.getName()));
                logger.debug(new StringBuilder(lookupStrings[3]).append(metaData.getName()).toString());
            }
        }
    }

    /**
     * Replaces the attributes and links of the existing node with the changed ones.
     *
     * @return true if any attribute or link changed
     */
    private boolean applyChanges(RamlNode existing, RamlNode generated)
    {
        // Attributes are collected before clearing because the comparison reads the existing
        // node's current attributes; clearing first would make every generated attribute look new.
        List<RamlAttribute<?>> changedAttributes = collectChangedAttributes(existing, generated);
        existing.clearAttributes();
        for (RamlAttribute<?> attribute : changedAttributes)
        {
            existing.addAttribute(attribute);
        }

        // Links are still intact at this point, since only attributes were cleared, so the link
        // comparison sees the original existing links.
        List<RamlLink> changedLinks = collectChangedLinks(existing, generated);
        existing.clearLinks();
        for (RamlLink link : changedLinks)
        {
            existing.addLink(link);
        }

        // Blanked removal links and name-only copied attributes count as changes too, so a node
        // with only removals is kept and not dropped.
        return !changedAttributes.isEmpty() || !changedLinks.isEmpty();
    }

    /**
     * No link is currently treated as protected.
     */
    private boolean isProtected(RamlLink field)
    {
        return false;
    }

    private List<RamlLink> collectChangedLinks(RamlNode existing, RamlNode generated)
    {
        boolean flag = ResourceMerger.flowFlag;
        List<RamlLink> changedLinks = new ArrayList<>();

        // A generated link is kept when it differs from the existing link of the same name, or
        // when there is none, and it passes the protection test.
        for (RamlLink generatedLink : generated.getLinks())
        {
            RamlLink existingLink = existing.getLink(generatedLink.getName());
            if (!generatedLink.equals(existingLink)
                    && ((existingLink != null && !"".equals(existingLink.getValue()))
                            || !isProtected(generatedLink)
                            || flag))
            {
                changedLinks.add(generatedLink);
            }
        }

        if (!includeRemovals)
        {
            // Disabled
            return changedLinks;
        }

        for (RamlLink existingLink : existing.getLinks())
        {
            // A link present only in the existing node is blanked in place and reported; a link
            // that is already blank is skipped, so it is not reported again.
            if (generated.getLink(existingLink.getName()) == null && !"".equals(existingLink.getValue()))
            {
                if (isProtected(existingLink))
                {
                    continue;
                }

                existingLink.setValue(""); // -> to remove
                changedLinks.add(existingLink);
            }
        }

        return changedLinks;
    }

    /**
     * Scales a value: the range offset is subtracted, the result divided by the maximum value and
     * multiplied by the step. Values matching the range's special values are not scaled.
     *
     * @param metaValue
     *            value to scale
     * @param meta
     *            meta information
     *
     * @return new scaled value.
     */
    public static String scaleValue(MetaValue metaValue, RamlMetadata meta)
    {
        // Example: offset 10.0, max 100, step 5 and value 50 give (50 - 10) / 100 * 5 = 2.0,
        // returned as "2". The int cast truncates toward zero, so 1.9 becomes "1". Special values
        // skip the arithmetic but are still truncated.
        boolean flag = ResourceMerger.flowFlag;
        // The value definition must be a RangeValue whose max and step are Integer and whose
        // offset is Double; any other type throws ClassCastException at these casts.
        RangeValue range = (RangeValue) meta.getValueDefinition();
        Integer maxValue = (Integer) range.getMaxValue();
        Integer step = (Integer) range.getStep();
        Double offset = (Double) range.getOffset();

        // Scale to offset
        double scaledValue = Double.valueOf(metaValue.getValue().toString());
        if (!ValueUtils.matches(scaledValue, range.getSpecialValues()))
        {
            scaledValue = (scaledValue - offset) / maxValue.intValue() * step.intValue();
        }

        String scaledString = String.valueOf((int)scaledValue);
        if (flag)
        {
            // Counting here while the flag is set is what later allows applyUpdate to toggle the
            // flag.
            ToolBase.flowCounter++;
        }
        return scaledString;
    }

    private List<RamlAttribute<?>> collectChangedAttributes(RamlNode existing, RamlNode generated)
    {
        boolean flag = ResourceMerger.flowFlag;
        List<RamlAttribute<?>> changedAttributes = new ArrayList<>();

        // An attribute that is new and of EMPTY type is skipped while the flag is clear; every
        // other attribute is kept only if it differs from the existing attribute of the same name.
        for (RamlAttribute<?> generatedAttribute : generated.getAttributes())
        {
            // Skip unchanged attributes and new empty attributes
            if ((existing.getAttribute(generatedAttribute.getName()) != null
                    || generatedAttribute.getType() != RamlAttribute.EMPTY
                    || flag)
                    && !generatedAttribute.equals(existing.getAttribute(generatedAttribute.getName())))
            {
                changedAttributes.add(generatedAttribute);
            }
        }
        // Copies for attributes that exist only in the existing node are appended after the
        // changed generated ones.
        changedAttributes.addAll(collectCopiedFields(existing, generated));

        return changedAttributes;
    }

    private List<RamlAttribute<?>> collectCopiedFields(RamlNode existing, RamlNode generated)
    {
        boolean flag = ResourceMerger.flowFlag;
        List<RamlAttribute<?>> copied = new ArrayList<>();
        for (RamlAttribute<?> existingAttribute : existing.getAttributes())
        {
            // With the flag set, even EMPTY-typed existing attributes that are missing from the
            // generated node are copied.
            if (generated.getAttribute(existingAttribute.getName()) == null
                    && (existingAttribute.getType() != RamlAttribute.EMPTY || flag))
            {
                // The original is taken off the existing node, and a new list or scalar attribute
                // of the same kind, carrying only the name, goes into the result instead.
                existing.removeAttribute(existingAttribute.getName()); // removed from the existing node
                RamlAttribute<?> copy;
                if (existingAttribute instanceof RamlListAttribute)
                {
                    copy = new RamlListAttribute();
                }
                else
                {
                    copy = new RamlScalarAttribute();
                }
                copy.setName(existingAttribute.getName());
                copied.add(copy);
            }
        }
        return copied;
    }

    /**
     * These strings are the operation codes passed to setOperation (indices 4 and 5) and the
     * debug-log prefixes (indices 0 to 3), built once when the class loads.
     */
    private static final String[] lookupStrings;
    static
    {
        final String[] encoded = { "", "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            // The key position restarts at zero for each string, so every string is decoded on its
            // own.
            int offset = 0;
            // XOR every character with a repeating five-value key
            if (chars.length > 0) do
            {
                char c;
                switch (offset % 5)
                {
                    case 0x0:
                        c = 0x6e; break;
                    case 0x1:
                        c = 0x4b; break;
                    case 0x2:
                        c = 0x54; break;
                    case 0x3:
                        c = 0x69; break;
                    default:
                        c = 0x2f; break;
                }
                chars[offset] = (char)(chars[offset] ^ c);
                offset++;
            }
            while (offset < chars.length);
            // Interning makes each decoded value the JVM's canonical String instance.
            decoded[index] = new String(chars).intern();
        }
        lookupStrings = decoded;
    }
}
