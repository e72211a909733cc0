package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.List;

/**
 * Joins the parts of SFP data that name each other by id: each link end takes the module of its id, and each item
 * goes to the link ends whose id the item's id names.
 */
public final class SfpLinkResolver {

    private SfpLinkResolver() {
    }

    public static void resolve(NodeParser parser, List<SfpLinkPair> entries, List<SfpPart> modules,
            List<SfpItem> items) {
        for (SfpLinkPair entry : entries) {
            SfpLinkEntry link = (SfpLinkEntry) entry;
            link.setEndA(find(modules, link.getEndA()));
            link.setEndB(find(modules, link.getEndB()));
        }
        for (SfpItem item : items) {
            String moduleId = parser.stripSuffix(item.getId());
            for (SfpLinkPair entry : entries) {
                for (SfpPart end : new SfpPart[] { entry.getEndA(), entry.getEndB() }) {
                    if (end != null && moduleId.equals(end.getId())) {
                        ((SfpModule) end).addItem(item);
                    }
                }
            }
        }
    }

    /**
     * @return the module of the end's id, or the end itself if there is none
     */
    private static SfpPart find(List<SfpPart> modules, SfpPart end) {
        for (SfpPart module : modules) {
            if (end != null && module.getId() != null && module.getId().equals(end.getId())) {
                return module;
            }
        }
        return end;
    }
}
