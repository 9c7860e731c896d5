/*
 * Sorts files by last-modified time, oldest first. Comparing the longs directly, rather than
 * subtracting them, avoids truncating the difference to int.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage;

import java.io.File;
import java.util.Comparator;

public class LastModifiedComparator implements Comparator<File>
{
	@Override
	public int compare(File lhs, File rhs)
	{
		return compareByModified(lhs, rhs);
	}

	public int compareByModified(File lhs, File rhs)
	{
		long l0 = lhs.lastModified();
		long l1 = rhs.lastModified();
		return l0 < l1 ? -1 : l0 == l1 ? 0 : 1;
	}
}
