package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml;

import java.util.ArrayList;
import java.util.List;

/**
 * A RAML resource of the runtime synchronization model, with its option and parameters.
 */
public class RamlResource
{
    private String name;
    private String option;
    private List<RamlParameter> parameters = new ArrayList<>();

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOption(String option)
    {
        this.option = option;
    }

    public void addParameter(RamlParameter parameter)
    {
        parameters.add( parameter );
    }
}
