/*
 * Maps a report to a file named by its hash inside the reports directory, and deletes report
 * files.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage;

import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;

import java.io.File;

public class ReportFileStore
{
    public File getReportFile(Report report)
	{
		ReportDirectory directory = new ReportDirectory();
		// Reports with equal hashes map to the same file.
		return new File(directory.getReportDir(), report.getHash());
	}

	public void deleteFile(File file)
	{
		file.delete();
	}
}
