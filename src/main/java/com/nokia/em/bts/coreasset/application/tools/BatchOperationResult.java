package com.nokia.em.bts.coreasset.application.tools;

/**
 * The result of a whole tool run: its name and the exit code over all targets.
 */
public class BatchOperationResult extends OperationResult {

    public BatchOperationResult(String name, int exitCode) {
        setMessage(name);
        setErrorCode(exitCode);
        setSuccess(exitCode == 0);
    }
}
