package com.nokia.em.bts.coreasset.application.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of ChangeRADParams: whether the parameters were applied, per address of the BTS.
 */
public class RADParamResults extends OperationResult {

    private final Map<String, Boolean> addressResults = new LinkedHashMap<>();
    private boolean connectionInfoAvailable;

    public void setConnectionInfoAvailable(boolean connectionInfoAvailable) {
        this.connectionInfoAvailable = connectionInfoAvailable;
    }

    public void addAddressResult(String address, boolean applied) {
        addressResults.put(address, applied);
    }

    /**
     * @return a line per address telling whether its parameters were applied
     */
    @Override
    public String getMessage() {
        StringBuilder message = new StringBuilder(super.getMessage());
        addressResults.forEach((address, applied) -> message.append(address)
                .append(applied ? ": applied" : ": failed").append(System.lineSeparator()));
        return message.toString();
    }
}
