/*
 * Base for fatal error reporters: handle builds a report through the subclass's buildReport, keeps
 * it in the protected report field and then calls present, which works on that field. save is a
 * separate step that writes a given report to the file that ReportFileStore picks.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage.ReportFileIo;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage.ReportFileStore;

import java.io.File;

public abstract class BaseFatalReporter {

    /**
     * Assigned by handle; present implementations read it instead of taking the report as an
     * argument.
     */
    protected Report report;

    protected abstract Report buildReport(ErrorDescriptor errorDescriptor);

    protected abstract void present();

    /**
     * Writes the report to the file chosen by ReportFileStore; no upload happens here.
     */
    public final void save(Report report) {
        ReportFileStore reportFileStore = new ReportFileStore();
        File reportFile = reportFileStore.getReportFile(report);
        ReportFileIo reportFileIo = new ReportFileIo();
        reportFileIo.writeText(reportFile, report);
    }

    public void handle(ErrorDescriptor errorDescriptor) {
        // The report must be assigned before present runs, because present reads the field.
        report = buildReport(errorDescriptor);
        present();
    }

}
