/*
 * Serializable contract for a report that exposes a stack-trace value and a hash.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model;

import java.io.Serializable;

public interface Report extends Serializable {

    String getStackTrace();

    String getHash();

}
