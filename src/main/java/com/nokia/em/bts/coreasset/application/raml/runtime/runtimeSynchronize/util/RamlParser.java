/*
 * Builds a RamlModel from an XML file on the class path. parse walks the root element's direct
 * children and hands the resources section to parseResources and the rules section to parseRules.
 * Each of those turns matching child elements into model objects, decoding attribute values
 * through ValueDecoder. Any failure is logged and whatever was parsed before it is returned, so
 * callers always get a model, possibly empty or partial.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.RuntimeSynchronize;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml.RamlParameter;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml.RamlResource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RamlParser
{

    private static final String[] STRINGS = {
        decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
        decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" )
    };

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
                    key = 87;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    public static RamlModel parse(String filePath)
    {
        // The flag is read before the RamlModel constructor runs, and that constructor may set it,
        // so a change made by it takes effect only on the next parse.
        boolean alternateMode = CollectionUtil.alternateMode;
        RamlModel ramlModel = new RamlModel();
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // external entities are never resolved
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The path is resolved by RuntimeSynchronize's class loader. A missing resource gives
            // a null stream, which DocumentBuilder.parse rejects with IllegalArgumentException;
            // that is caught below and leaves an empty model.
            Document document = builder.parse( RuntimeSynchronize.class.getClassLoader().getResourceAsStream( filePath ) );
            NodeList nodes = document.getDocumentElement().getChildNodes();

            int length = nodes.getLength();

            for(int i = 0; i < length; i++) {
                if(STRINGS[7].equals( nodes.item(i).getNodeName() )) {
                    parseResources( nodes.item( i ).getChildNodes(), ramlModel );
                    // Outside alternate mode, the resources node is not tested against the rules
                    // name; in alternate mode the same node is also checked below.
                    if ( !alternateMode )
                    {
                        continue;
                    }
                }
                if(STRINGS[6].equals( nodes.item(i).getNodeName())) {
                    parseRules( nodes.item( i ).getChildNodes(), ramlModel );
                }
            }
        }
        catch ( Exception e )
        {
            // This catch also absorbs failures from missing required attributes in either section,
            // so the remaining nodes are skipped with only this log entry.
            Logger.getLogger( RuntimeSynchronize.class ).error( STRINGS[8], e );
        }

        return ramlModel;
    }

    private static void parseResources(NodeList resourceNodes, RamlModel ramlModel)
    {
        for ( int i = 0; i < resourceNodes.getLength(); i++ )
        {
            if ( STRINGS[0].equals( resourceNodes.item( i ).getNodeName() ) )
            {
                Node resourceItem = resourceNodes.item( i );
                RamlResource resource = new RamlResource();
                // The name attribute is required: without it getNamedItem returns null, and the
                // resulting exception aborts the whole parse.
                resource
                    .setName( resourceItem.getAttributes().getNamedItem( STRINGS[1] ).getNodeValue() );
                Node resourceOptionItem = resourceItem.getAttributes().getNamedItem( STRINGS[2] );
                // The option attribute is optional and stays unset when absent.
                if ( resourceOptionItem != null )
                {
                    resource.setOption( ValueDecoder.decodeOption( resourceOptionItem.getNodeValue() ) );
                }
                NodeList parameterNodes = resourceItem.getChildNodes();
                // Parameters are added in document order; other child nodes, including whitespace
                // text, fail the name test and are skipped.
                for ( int j = 0; j < parameterNodes.getLength(); j++ )
                {
                    if ( "".equals( parameterNodes.item( j ).getNodeName() ) )
                    {
                        Node parameterItem = parameterNodes.item( j );
                        RamlParameter parameter = new RamlParameter();
                        parameter.setName( parameterItem.getAttributes().getNamedItem( STRINGS[3] ).getNodeValue() );

                        Node optionItem = parameterItem.getAttributes().getNamedItem( STRINGS[4] );
                        if ( optionItem != null )
                        {
                            parameter.setOption( ValueDecoder.decodeOption( optionItem.getNodeValue() ) );
                        }
                        Node valueItem = parameterItem.getAttributes().getNamedItem( STRINGS[5] );
                        // An absent value attribute is decoded as empty text rather than left
                        // unset, so every parameter gets a value from decodeValue.
                        parameter.setValue( ValueDecoder.decodeValue( valueItem == null ? "" : valueItem.getNodeValue() ) );

                        resource.addParameter( parameter );
                    }
                }
                // The resource is added only after all of its parameters, so a failure inside the
                // parameter loop drops it.
                ramlModel.addResource( resource );
            }
        }
    }

    private static void parseRules(NodeList ruleNodes, RamlModel ramlModel)
    {
        for ( int i = 0; i < ruleNodes.getLength(); i++ )
        {
            if(STRINGS[9].equals( ruleNodes.item( i ).getNodeName() )) {
                // Each rule element must carry this attribute; its text is turned into a
                // Synchronizer and added in document order.
                String text = ruleNodes.item( i ).getAttributes().getNamedItem( STRINGS[10] ).getNodeValue();
                ramlModel.addRule( ValueDecoder.toSynchronizer( text ) );
            }
        }

    }

}
