package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage;

import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ReportFileIo
{
    /**
     * Returns the file contents, lines joined by '\n', or "" on any read error.
     */
    public String readText(File f)
	{
		String returnValue = "";

		try
		{
			InputStream inputStream = new FileInputStream(f);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			// read text
			String receiveString;
			StringBuilder stringBuilder = new StringBuilder();

			// readLine strips line endings, so they are put back between the lines.
			while ((receiveString = bufferedReader.readLine()) != null)
			{
				if (stringBuilder.length() > 0)
					stringBuilder.append('\n');
				stringBuilder.append(receiveString);
			}

			// close data stream
			inputStream.close();
			inputStreamReader.close();

			// return read text
			returnValue = stringBuilder.toString();
		}
		catch (IOException e)
		{
		}

		return returnValue;
	}

	/**
	 * Overwrites the file with report.toString(); write errors are silently ignored.
	 */
	public void writeText(File f, Report report)
	{
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(f)))
		{
			outputStreamWriter.write(report.toString());
		}
		catch (IOException e)
		{
		}
	}
}
