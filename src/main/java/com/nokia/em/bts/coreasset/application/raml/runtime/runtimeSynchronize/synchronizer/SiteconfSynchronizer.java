/*
 * Synchronizes a device's RAML tree with site configuration values, using rules that subclasses
 * supply. The constructor collects the rules from createRules. synchronize groups them by rule
 * name and then by the key taken from each rule's path. For every antenna unit the site config
 * lists under that name, it finds the device node for each key and lets each rule copy the unit's
 * value onto the node when the two differ and all validators agree. The result is true when at
 * least one rule wrote a value; any exception is logged and reported as false.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.CollectionUtil;
import com.nokia.em.bts.coreasset.application.raml.util.RamlValues;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public abstract class SiteconfSynchronizer implements Synchronizer
{

    /**
     * Rules are built once in the constructor and regrouped on every synchronize call.
     */
    private List<SyncRule<?>> rules;

    private static final String[] STRINGS = { decode( "" ), decode( "" ) };

    public SiteconfSynchronizer()
    {
        rules = new ArrayList<>();
        // createRules runs from this constructor, before any subclass constructor body or field
        // initializer, so an override must not rely on subclass instance fields.
        List<SyncRule<?>> list = createRules();
        list.forEach(rule -> rules.add(rule));
    }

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
                    key = 111;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    protected abstract List<SyncRule<?>> createRules();

    private Map<String, Map<String, List<SyncRule<?>>>> groupByKey()
    {
        // Outer map keys are rule names, later passed as site names to getAntennaUnits; inner keys
        // come from SyncRule.getKey, so rules sharing a path prefix share one node lookup.
        return rules.stream().collect(Collectors.groupingBy(rule -> rule.name, Collectors.groupingBy(SyncRule::getKey)));
    }

    @Override
    public boolean synchronize(SiteConfig siteConfig, RamlNode deviceRoot)
    {

        try
        {
            // anyEntryMatch visits every site group even after one reports a change, so all groups
            // are synchronized in one call.
            return CollectionUtil.anyEntryMatch(groupByKey(),
                (siteName, map) -> syncSite(siteName, deviceRoot, siteConfig, map)
            );
        }
        catch ( Exception e )
        {
            // Any runtime failure in grouping, lookup or a rule's functions ends the whole pass
            // here, and values already written by earlier rules stay written.
            Logger.getLogger( SiteconfSynchronizer.class ).error( STRINGS[0], e );
            return false;
        }

    }

    private boolean syncSite(
        String site, RamlNode deviceRoot, SiteConfig siteConfig, Map<String, List<SyncRule<?>>> map
    )
    {
        // Every antenna unit of the site is processed; a site with no units yields false.
        return CollectionUtil.anyMatch( siteConfig.getAntennaUnits( site ),
            antennaUnit -> syncGroup( map, deviceRoot, antennaUnit )
        );
    }

    private boolean syncGroup(Map<String, List<SyncRule<?>>> map, RamlNode deviceRoot, AntennaUnit antennaUnit)
    {
        return CollectionUtil.anyEntryMatch( map,
            (key, list) -> syncNodes( antennaUnit, deviceRoot, key, list )
        );
    }

    private boolean syncNodes(AntennaUnit antennaUnit, RamlNode deviceRoot, String key, List<SyncRule<?>> list)
    {
        // A node that cannot be found makes this key's rules a no-op returning false rather than
        // an error.
        RamlNode node = findNode( antennaUnit, deviceRoot, key );
        return node != null && CollectionUtil.anyMatch( list, rule -> applyRule( antennaUnit, node, rule ) );
    }

    private <T> boolean applyRule(AntennaUnit antennaUnit, RamlNode node, SyncRule<T> rule)
    {
        // Example: site value 5 and node value 3 differ, so if every validator accepts the pair
        // the setter writes 5 and the method returns true. Equal values or a rejecting validator
        // leave the node untouched, and with no validators allMatch is true.
        T siteValue = rule.getter.apply( antennaUnit );
        T targetValue = rule.targetGetter.apply( node );
        if ( !rule.matcher.test( siteValue, targetValue ) &&
            rule.validators.stream().allMatch( predicate -> predicate.test( siteValue, targetValue ) ) )
        {
            rule.setter.accept( node, siteValue );
            return true;
        }
        return false;
    }

    private RamlNode findNode(AntennaUnit antennaUnit, RamlNode deviceRoot, String path)
    {
        // Only the segment after the last '/' of the key names the children searched, so key a/b/c
        // looks for children named c, and a key without '/' is used whole. The first child passing
        // the name test wins; if none passes, the result is null.
        return deviceRoot.getChildrenByName( path.substring( path.lastIndexOf( '/' ) + 1 ) ).stream().filter(
            i ->
            {
                String antenaUnitName = antennaUnit.getName();
                String objectName = i.getName();
                // A unit without a name never matches any node.
                return antenaUnitName != null &&
                    ( antenaUnitName.equals( objectName ) || antenaUnitName.startsWith( objectName + "" ) );
            }
        ).findFirst().orElse( null );
    }

    /**
     * Get value from the site config and use empty string in case if value is not set.
     *
     * @param name of the site config field
     * @return the value
     */
    protected Function<AntennaUnit, String> valueGetter(final String name)
    {
        return antennaUnit ->
        {
            String value = antennaUnit.getValue( name );
            // Null is mapped to the same result as an empty value, so the matcher always compares
            // two strings rather than a null.
            return StringUtils.isNotEmpty( value ) ? value : "";
        };
    }

    /**
     * name selects the site group, type names the antenna unit field that is read, and path gives
     * both the node key and the node field.
     */
    protected SyncRule<String> stringRule(final String name, final String type, final String path)
    {

        Function<AntennaUnit, String> getter = valueGetter( type );
        return createRule( name, getter, path );
    }

    protected SyncRule<String> createRule(
        final String name, Function<AntennaUnit, String> getter,
        final String path,
        BiPredicate<String, String>... validators)
    {
        int counter = SyncRule.counter;
        SyncRule<String> rule = new SyncRule<>( name );
        rule.getter = getter;
        rule.path = path;
        // The path must split into at least two parts on this constant, otherwise indexing throws;
        // the second part names the RAML field read from and written to the node.
        final String field = path.split( STRINGS[1] )[1];

        rule.targetGetter = node -> RamlValues.getValue( node, field );
        rule.setter = ( node, value ) -> RamlValues.setValue( node, field, value );
        // validators is null only when a caller passes an explicit null array.
        if ( validators != null )
        {
            Stream.of( validators ).forEach( validator -> rule.addValidator( validator ) );
        }
        if ( ToolBase.flowCounter != 0 )
        {
            counter++;
            SyncRule.counter = counter;
        }
        return rule;
    }

    /**
     * Holds one field mapping: how to read the antenna unit value, how to read and write the node
     * value, when the two count as equal, and which extra checks must pass before writing.
     */
    protected static class SyncRule<T>
    {
        private String name;

        private String path;
        private Function<AntennaUnit, T> getter;
        private Function<RamlNode, T> targetGetter;
        private BiConsumer<RamlNode, T> setter;

        private BiPredicate<T, T> matcher;
        /**
         * Each validator receives the site value first and the node value second, and all must
         * return true for a write to happen.
         */
        private List<BiPredicate<T, T>> validators;

        /**
         * Static, so a single value is shared by all rules of every synchronizer.
         */
        public static int counter;

        private static final String SEPARATOR = decode( "" );

        public SyncRule(String name)
        {
            this.name = name;
            validators = new ArrayList<>();
            // The default equality treats two nulls as equal and otherwise uses equals, so a null
            // site value against a non-null node value counts as different.
            matcher = ( a, b ) -> a == null ? b == null : a.equals( b );
        }

        /**
         * Reverses the character obfuscation of the encoded string constant.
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
                        key = 107;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 60;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[i] = (char) ( chars[i] ^ key );
            }
            return new String( chars ).intern();
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        public String getKey()
        {
            // Only the part before the first separator is kept, so paths that differ after it
            // group to the same node; a null path throws here.
            return path.split( SEPARATOR )[0];
        }

        public void setGetter(Function<AntennaUnit, T> getter)
        {
            this.getter = getter;
        }

        public void setTargetGetter(Function<RamlNode, T> targetGetter)
        {
            this.targetGetter = targetGetter;
        }

        public void setMatcher(BiPredicate<T, T> matcher)
        {
            this.matcher = matcher;
        }

        public void setSetter(BiConsumer<RamlNode, T> setter)
        {
            this.setter = setter;
        }

        public void addValidator(BiPredicate<T, T> validator)
        {
            this.validators.add( validator );
        }

        @Override
        public String toString()
        {
            return path;
        }
    }
}
