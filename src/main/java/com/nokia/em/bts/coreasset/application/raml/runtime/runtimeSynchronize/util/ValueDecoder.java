package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer.SiteconfSynchronizer;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer.Synchronizer;

import java.util.List;

/**
 * Decodes the texts of the runtime synchronization model.
 */
public final class ValueDecoder
{
    private ValueDecoder()
    {
    }

    /**
     * @return the option the text names
     */
    public static String decodeOption(String text)
    {
        return text.trim();
    }

    /**
     * @return the value the text holds, or null for an empty text
     */
    public static String decodeValue(String text)
    {
        return text.isEmpty() ? null : text;
    }

    /**
     * Creates the synchronizer of a rule's text: "site field path", which keeps the value of the path on the device
     * equal to the site configuration's field of each antenna unit of the site.
     */
    public static Synchronizer toSynchronizer(String text)
    {
        String[] rule = text.trim().split( "\\s+" );
        return new SiteconfSynchronizer()
        {
            @Override
            protected List<SyncRule<?>> createRules()
            {
                return List.of( stringRule( rule[0], rule[1], rule[2] ) );
            }
        };
    }
}
