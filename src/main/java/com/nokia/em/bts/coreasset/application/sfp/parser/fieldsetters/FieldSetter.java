package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters;

import com.nokia.em.bts.coreasset.application.sfp.parser.LinkAttribute;
import com.nokia.em.bts.coreasset.application.sfp.parser.MappingFactory;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpLinkEntry;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpModule;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParameterId;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Sets a field of an SFP model object from the text the SFP data gives under the field's name: a link's attribute
 * or a module's parameter of that name, else the object's setter of that name (any case), the text turned into the
 * setter's type (a time in ISO-8601, a flag, a kind).
 */
public final class FieldSetter {

    private static final Logger LOG = Logger.getLogger(FieldSetter.class);
    private static final Map<String, LinkAttribute> ATTRIBUTES = new MappingFactory().createFieldMappings();
    private static final Map<String, SfpParameterId> PARAMETERS = new MappingFactory().createElementMappings();

    private FieldSetter() {
    }

    public static void set(Object target, String name, String value) {
        if (target instanceof SfpLinkEntry && ATTRIBUTES.containsKey(name)) {
            ((SfpLinkEntry) target).setAttribute(ATTRIBUTES.get(name), value);
            return;
        }
        if (target instanceof SfpModule && PARAMETERS.containsKey(name)) {
            ((SfpModule) target).setParameter(PARAMETERS.get(name), value);
            return;
        }
        for (Method setter : target.getClass().getMethods()) {
            if (setter.getName().equalsIgnoreCase("set" + name) && setter.getParameterCount() == 1) {
                try {
                    setter.invoke(target, convert(setter.getParameterTypes()[0], value));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LOG.error("Invalid value " + value + " of " + name, e);
                }
                return;
            }
        }
        LOG.error("No field " + name + " in " + target.getClass().getSimpleName());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(Class<?> type, String value) {
        if (type == Date.class) {
            return Date.from(Instant.parse(value));
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return type.isEnum() ? Enum.valueOf((Class) type, value.toUpperCase()) : value;
    }
}
