/*
 * Boolean aggregation helpers used by the synchronizers, plus public static tokens and a mutable
 * mode flag shared across the application. anyMatch and anyEntryMatch differ from Stream.anyMatch
 * in that they apply the function to every element, which is what lets every rule run in one pass.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class CollectionUtil
{

    public static final String PRIMARY_TOKEN = decode( "" );
    public static final String SECONDARY_TOKEN = decode( "" );
    /**
     * Set to true by the RamlModel constructor and read by RamlParser.parse; nothing here sets it
     * back to false.
     */
    public static boolean alternateMode;

    /**
     * Reverses the character obfuscation of the encoded string constants.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    public static <T> boolean anyMatch(Collection<T> collection, Function<T, Boolean> function)
    {
        // Calling function before || b keeps evaluation going after a true result. An empty
        // collection yields false, and a null Boolean from function throws on unboxing. The
        // combiner matters only for parallel streams.
        return collection.stream().reduce(
            false,
            (b, i) -> function.apply( i ) || b,
            (b1, b2) -> b1 || b2
        );
    }

    public static <U, V> boolean anyEntryMatch(Map<U, V> map, BiFunction<U, V, Boolean> function)
    {
        return anyMatch( map.entrySet(), entry -> function.apply( entry.getKey(), entry.getValue() ) );
    }

}
