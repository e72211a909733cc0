/*
 * Plugs the temperature tool into SimpleResultToolImpl: each call to createTool returns a new
 * GetTemperatureSingle. The id, name and description are served from a table built once when the
 * class loads.
 */
package com.nokia.em.bts.coreasset.application.tools;

import java.util.ArrayList;
import java.util.List;

public class GetTemperatureImpl extends SimpleResultToolImpl {
    protected List<FeedbackResult> feedbackResults = new ArrayList<FeedbackResult>();
    
    public GetTemperatureImpl(String id){
    	super(id);
    }
    
	@Override
	protected ToolBase createTool() {
		return new GetTemperatureSingle();
	}

	@Override
	public String getName() {
		return strings[1];
	}
	
	@Override
	public String getToolId() { return strings[0]; }
	@Override
	public String getDescription() { return strings[2]; }

	// Each character is XORed with a rotating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		// The key cycles with index % 5, so index 9 uses 95.
		if (chars.length > 0) do {
			int key;
			switch (index % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 95;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
    
    /**
     * Index 0 is the tool id, 1 the name and 2 the description.
     */
    private final static String strings[] = new String[] {decode("")
    	, decode("")
    	, decode("")
    };
}
