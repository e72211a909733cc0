package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml;

/**
 * A parameter of a RAML resource of the runtime synchronization model, with its option and value.
 */
public class RamlParameter
{
    private String name;
    private String option;
    private String value;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOption(String option)
    {
        this.option = option;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
