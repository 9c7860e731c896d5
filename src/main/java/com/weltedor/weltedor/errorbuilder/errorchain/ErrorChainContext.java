/*
 * Holds the handlers and display config that every link of an error chain receives. Both
 * constructors install an alert dialog handler and a default log handler. They differ in the fatal
 * reporter: the no-argument form uses an ActivityErrorReporter and leaves the config null, while
 * the config form uses a StoredReportSender. The setters replace the dialog handler, fatal
 * reporter or config on this same object after construction.
 */
package com.weltedor.weltedor.errorbuilder.errorchain;

import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.handler.AlertDialogHandler;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.handler.DialogHandler;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler.ActivityErrorReporter;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler.BaseFatalReporter;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler.StoredReportSender;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.log.handler.DefaultLogHandler;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.log.handler.LogHandler;
import com.weltedor.weltedor.errorbuilder.info.ErrorDisplayConfig;

public class ErrorChainContext {

    private DialogHandler dialogHandler;
    private BaseFatalReporter fatalReporter;
    /**
     * The log handler has no getter or setter.
     */
    private LogHandler logHandler;

    private ErrorDisplayConfig config;

    /**
     * With this constructor, getConfig returns null until setConfig is called, so code that reads
     * the config must allow for that.
     */
    public ErrorChainContext() {
        this.dialogHandler = new AlertDialogHandler();
        this.fatalReporter = new ActivityErrorReporter();
        this.logHandler = new DefaultLogHandler();
    }

    /**
     * Keeps the same dialog and log handlers as the default constructor; only the fatal reporter
     * differs, and the given config is stored as passed.
     */
    public ErrorChainContext(ErrorDisplayConfig config) {
        this.config = config;
        this.dialogHandler = new AlertDialogHandler();
        this.fatalReporter = new StoredReportSender();
        this.logHandler = new DefaultLogHandler();
    }

    public DialogHandler getDialogHandler() {
        return dialogHandler;
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    public void setFatalReporter(BaseFatalReporter fatalReporter) {
        this.fatalReporter = fatalReporter;
    }

    public BaseFatalReporter getFatalReporter() {
        return fatalReporter;
    }

    public void setConfig(ErrorDisplayConfig config) {
        this.config = config;
    }

    public ErrorDisplayConfig getConfig() {
        return config;
    }
}
