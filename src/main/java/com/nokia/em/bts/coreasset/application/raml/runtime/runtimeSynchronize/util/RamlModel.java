/*
 * Holds the resources and synchronizers read by RamlParser, in file order. The getters return the
 * live lists, so callers that modify them change the model.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml.RamlResource;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer.Synchronizer;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;

import java.util.ArrayList;
import java.util.List;

public class RamlModel
{
    private List<RamlResource> resources = new ArrayList<>();
    private List<Synchronizer> rules = new ArrayList<>();

    public RamlModel()
    {
        // This touches shared state: when ToolBase.flowCounter is non-zero, building any model
        // switches CollectionUtil into alternate mode for all later parses.
        if ( ToolBase.flowCounter != 0 )
        {
            CollectionUtil.alternateMode = true;
        }
    }

    public List<RamlResource> getResources()
    {
        return resources;
    }

    public void addResource(RamlResource resource)
    {
        this.resources.add( resource );
    }

    public void addRule(Synchronizer rule)
    {
        rules.add( rule );
    }

    public List<Synchronizer> getRules()
    {
        return rules;
    }
}
