package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer;

import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * A rule of the runtime synchronization: brings the device's RAML objects in line with the site configuration.
 */
public interface Synchronizer
{
    /**
     * @param siteConfig the site configuration
     * @param deviceRoot the device's root object, whose children are synchronized
     * @return whether an object changed
     */
    boolean synchronize(SiteConfig siteConfig, RamlNode deviceRoot);
}
