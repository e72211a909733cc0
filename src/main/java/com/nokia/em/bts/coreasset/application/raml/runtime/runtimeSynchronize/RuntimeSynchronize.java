package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.CollectionUtil;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.RamlParser;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * Runtime synchronization: brings the device's RAML objects in line with the site configuration by the rules of the
 * model file.
 */
public final class RuntimeSynchronize
{
    /** The model file, a resource. */
    public static final String MODEL = "runtimeSynchronize.xml";

    private RuntimeSynchronize()
    {
    }

    /**
     * @return whether an object changed
     */
    public static boolean synchronize(SiteConfig siteConfig, RamlNode deviceRoot)
    {
        return CollectionUtil.anyMatch( RamlParser.parse( MODEL ).getRules(),
            rule -> rule.synchronize( siteConfig, deviceRoot ) );
    }
}
