/*
 * Finds the app-private reports directory through the App singleton and lists its files, oldest
 * first.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage;

import android.content.Context;

import com.weltedor.weltedor.app.App;

import java.io.File;
import java.util.Arrays;

public class ReportDirectory
{
    public File getReportDir()
	{
		return App
			.getInstance()
			.getDir("reports", Context.MODE_PRIVATE);
	}

	public File[] listReports()
	{
		File[] files = getReportDir().listFiles();
		// listFiles returns null on an I/O error or a non-directory, so callers get an empty array
		// instead.
		if (files == null)
		{
			return new File[0];
		}
		Arrays.sort(files, new LastModifiedComparator());
		return files;
	}
}
