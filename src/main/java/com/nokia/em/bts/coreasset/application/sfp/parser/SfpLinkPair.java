package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Optional;

/**
 * A link between two SFP modules, its ends, as the SFP data describes it.
 */
public interface SfpLinkPair {

    String getId();

    SfpPart getEndA();

    SfpPart getEndB();

    boolean isDeleted();

    Optional<String> getAttribute(LinkAttribute attribute);
}
