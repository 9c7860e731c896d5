/*
 * Two shortcuts for reporting errors without a Context. reportFatal marks the config report-only
 * and routes it through a chain whose fatal reporter is an ActivityErrorReporter, while
 * reportInBackground flags a background report and lets dispatch create the default chain.
 */
package com.weltedor.weltedor.errorbuilder;

import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler.ActivityErrorReporter;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;

public class ErrorReporter {
    public void reportFatal(ErrorDescriptor source) {
        ErrorBuilder builder = new ErrorBuilder(source).withReport();
        ErrorChainContext chain = new ErrorChainContext();
        chain.setFatalReporter(new ActivityErrorReporter());
        builder.withChain(chain);
        builder.dispatch();
    }

    public void reportInBackground(ErrorDescriptor source) {
        ErrorBuilder builder = new ErrorBuilder(source).withBackgroundReport();
        builder.dispatch();
    }
}
