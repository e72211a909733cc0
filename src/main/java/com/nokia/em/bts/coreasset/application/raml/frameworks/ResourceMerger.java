/*
 * A singleton that merges a whole existing RAML model with a generated one and returns the
 * existing node after updating it in place. merge copies the generated header, lets a MergeHelper
 * update the top node, then updates each existing child matched by name, and then adds generated
 * children that have no match. Name matching only happens when the versions are equal. If the name
 * or version differs, the generated node is also added to the model and its version adopted. Model
 * properties are then set and the result is logged. The public static flowFlag is shared with
 * MergeHelper, which reads and toggles it.
 */
package com.nokia.em.bts.coreasset.application.raml.frameworks;

import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Functionality to merge an existing RAML model with a newly generated one.
 */
public final class ResourceMerger
{
    /**
     * Nothing shown here changes this field, so every MergeHelper created by merge includes
     * removals.
     */
    private boolean includeRemovals = true;

    /**
     * Private default constructor.
     */
    private ResourceMerger()
    {
        // Singleton
    }

    /**
     * Get instance.
     *
     * @return Instance
     */
    public static ResourceMerger getInstance()
    {
        return INSTANCE;
    }

    /**
     * Merge changes from generated world with existing one and returns merged end-product.
     *
     * @param existing
     *            existing RAML model
     * @param generated
     *            newly generated RAML model
     *
     * @return result after merge
     */
    public RamlNode merge(RamlNode existing, RamlNode generated)
    {
        // With no existing node, the generated node is returned unchanged after an error is
        // logged. Past this point, generated must be non-null.
        if(existing == null)
        {
            Logger.getLogger(ResourceMerger.class).error(lookupStrings[3]);
            return generated;
        }

        // Copy the generated model's header to the existing model
        existing.getModel().setHeader(generated.getModel().getHeader());

        boolean	sameVersion = existing.getVersion().equals(generated.getVersion());
        // A version mismatch alone makes sameNode false and gives every child a null match, so all
        // existing children are cleared and all generated children are added.
        boolean	sameNode = existing.getName().equals(generated.getName()) && sameVersion;

        MergeHelper helper = new MergeHelper(includeRemovals);
        helper.applyUpdate(existing, sameNode ? generated : null);

        // A snapshot is taken because applyUpdate can remove children from the model during the
        // loop. The second loop matches against this snapshot, so removed children still count as
        // matched and are not added again.
        List<RamlNode> existingClone = new ArrayList<RamlNode>(existing.getChildren());

        for (RamlNode existingChild : existingClone)
        {
            RamlNode generatedMatch = (!sameVersion) ? null : findMatch(generated.getChildren(), existingChild);
            // mergeAttributes must run first, because it puts preserved existing values into the
            // generated child that applyUpdate then compares.
            helper.mergeAttributes(existingChild, generatedMatch);
            helper.applyUpdate(existingChild, generatedMatch);
        }

        for (RamlNode generatedChild : generated.getChildren())
        {
            RamlNode existingMatch = (!sameVersion) ? null : findMatch(existingClone, generatedChild);
            if (existingMatch == null)
            {
                addChild(existing, generatedChild);
            }
        }

        // For a different name or version, the generated node joins the model next to the emptied
        // existing node, and the existing node takes the new version.
        if (!sameNode)
        {
            existing.getModel().addNode(generated);
            existing.setVersion(generated.getVersion());
        }

        existing.getModel().setProperty(lookupStrings[6], lookupStrings[1]);
        existing.getModel().setProperty(lookupStrings[0], String.valueOf(3221225472L));
        existing.getModel().setProperty(lookupStrings[5], lookupStrings[2]);

        logNode(existing, lookupStrings[4]);

        return existing;
    }

    private void logNode(RamlNode node, String prefix)
    {
        // When the flag is set, the entry at index 7 is also appended after the node names.
        boolean flag = flowFlag;
        StringBuilder msg = new StringBuilder();
        msg.append(prefix);

        if (node == null)
        {
            msg.append(lookupStrings[7]);
            Logger.getLogger(ResourceMerger.class).debug(msg.toString());
            return;
        }

        msg.append(node.getName());

        if (node.getModel() == null)
        {
            Logger.getLogger(ResourceMerger.class).debug(msg.toString());
            return;
        }

        for (RamlNode modelNode : node.getModel().getNodes())
        {
            // Names are appended with no separator between them.
            msg.append(modelNode.getName());
        }

        if (flag)
        {
            msg.append(lookupStrings[7]);
        }
        Logger.getLogger(ResourceMerger.class).debug(msg.toString());
    }

    private static void addChild(RamlNode parent, RamlNode child)
    {
        parent.getModel().addNode(child);
    }

    /**
     * A linear scan that returns the first name match, so a later duplicate name is never matched.
     */
    private static RamlNode findMatch(List<RamlNode> collection, RamlNode lookup)
    {
        for (RamlNode candidate : collection)
        {
            if (candidate.getName().equals(lookup.getName()))
            {
                return candidate;
            }
        }
        return null;
    }

    /** Singleton instance. */
    private static final ResourceMerger INSTANCE = new ResourceMerger();

    /** Global flag selecting alternate code paths; toggled by MergeHelper. */
    public static boolean flowFlag;

    private static final String[] lookupStrings;
    static
    {
        final String[] encoded = { "", "", "", "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            int offset = 0;
            // XOR every character with a repeating five-value key
            if (chars.length > 0) do
            {
                char c;
                switch (offset % 5)
                {
                    case 0x0:
                        c = 0x18; break;
                    case 0x1:
                        c = 0x39; break;
                    case 0x2:
                        c = 0x5c; break;
                    case 0x3:
                        c = 0x25; break;
                    default:
                        c = 0x6c; break;
                }
                chars[offset] = (char)(chars[offset] ^ c);
                offset++;
            }
            while (offset < chars.length);
            decoded[index] = new String(chars).intern();
        }
        lookupStrings = decoded;
    }
}
