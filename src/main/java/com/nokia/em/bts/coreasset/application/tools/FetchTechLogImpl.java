/*
 * Registers a tool whose title, summary and name come from a string table decoded at class load,
 * and creates a new FetchTechLogSingle for each run; runs of this tool cannot be cancelled.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * Tool implementation that creates {@link FetchTechLogSingle} instances.
 *
 */
public class FetchTechLogImpl extends SimpleResultToolImpl {

    // encoded string table, decoded when the class is loaded
    private static final String encodedStrings[] = new String[] { //
        "", "" //
        ,
        "" };


    /**
     * Filled by the static block; index 0 gives the title, 1 the summary and 2 the name.
     */
    private static final String messages[] = new String[encodedStrings.length];


    static {
        for (int i = 0; i < messages.length; i++) {
            messages[i] = decode(encodedStrings[i]);
        }
    }


    public FetchTechLogImpl(String toolName) {
        super(toolName);
    }


    /**
     * Decodes an entry of the string table.
     */
    private static String decode(String text) {
        // Uses the same position-modulo-5 XOR scheme as FaultDiagnosisSingle, with keys 37, 125,
        // 23, 32 and 45; index 6 uses 6 % 5 = 1, key 125.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 37;
                break;
            case 1:
                key = 125;
                break;
            case 2:
                key = 23;
                break;
            case 3:
                key = 32;
                break;
            default:
                key = 45;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return messages[0];
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getSummary() {
        return messages[1];
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected ToolBase createTool() {
        // A new instance per call, so no run shares tool state with another.
        return new FetchTechLogSingle();
    }


    @Override
    public String getName() {
        return messages[2];
    }


    @Override
    protected boolean isCancellable() {
        // Reports that a running fetch cannot be cancelled.
        return false;
    }


}
