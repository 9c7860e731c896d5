/*
 * Holds one fatal error as formatted text. The constructor copies values from ReportBuilder and
 * formats three of them: the time in UTC, the elapsed time as hours:minutes:seconds, and the stack
 * trace as tab-indented lines. It then derives a hash from the full text. toString assembles the
 * printable report. getStackTrace returns the MD5 of the trace rather than the trace itself, so
 * the Hash line in the text is that digest.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model;

import com.weltedor.weltedor.errorbuilder.source.NullErrorDescriptor;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FatalReport implements Report {

    private String hash;
    private String stackTrace;
    private String time;
    private String activeTime;
    private long totalRam;
    private long availableRam;
    private boolean fatal;
    private int pid;
    private Throwable cause;

    /**
     * Shared by every instance; the fixed English locale keeps the output independent of the
     * device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+0:00"));
    }

    public FatalReport(ReportBuilder reportBuilder) {
        time = formatDate(reportBuilder.getTime());
        cause = reportBuilder.getErrorInfo().getCause();
        // fatal is true only when the descriptor is a NullErrorDescriptor.
        fatal = reportBuilder.getErrorInfo() instanceof NullErrorDescriptor;
        // cause must be non-null here, since formatStackTrace reads its stack trace directly.
        stackTrace = formatStackTrace(cause);
        availableRam = reportBuilder.getAvailableRam();
        totalRam = reportBuilder.getTotalRam();
        activeTime = formatDuration(reportBuilder.getActiveTime());
        pid = reportBuilder.getPid();

        // Computed last because toString reads every other field; any earlier and it would hash
        // defaults and nulls.
        hash = computeHash();
        
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so
     * "01:02:05". Hours are not wrapped, so 100 hours prints three digits.
     */
    private String formatDuration(long l) {
        return String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(l),
                TimeUnit.MILLISECONDS.toMinutes(l) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(l) % TimeUnit.MINUTES.toSeconds(1));
    }

    private String md5(final String s) {
        final String MD5 = "MD5";
        byte[] digest = new byte[0];
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(MD5);
            messageDigest.reset();
            // getBytes uses the platform default charset.
            messageDigest.update(s.getBytes());
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
         }
        // Signum 1 reads the digest as a non-negative number. toString(16) drops leading zeros,
        // and the loop below restores them to 32 hex digits. If MD5 is unavailable the digest
        // stays empty and the result is all zeros.
        BigInteger bigInt = new BigInteger(1, digest);
        String hashText = bigInt.toString(16);

        while (hashText.length() < 32) {
            hashText = "0" + hashText;
        }
        return hashText;
    }

    private String formatStackTrace(Throwable exceptionThrown) {
        StringBuilder stringBuilder = new StringBuilder();

        StackTraceElement[] lines = exceptionThrown.getStackTrace();

        for (int i = 0; i < lines.length; i++) {

            StackTraceElement line = lines[i];

            // Only the last element is written without a newline, so the trace has no trailing
            // line break; an empty trace gives an empty string.
            if (i == lines.length - 1)
                stringBuilder.append("\tat ").append(line);
            else
                stringBuilder.append("\tat ").append(line).append('\n');
        }

        return stringBuilder.toString();
    }

    private static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private String computeHash() {

        // Uses Java's String hashCode written in decimal, which can be negative.
        return String.valueOf(toString().hashCode());
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public String getStackTrace() {
        // Returns the digest, not the raw trace; the raw text appears only in toString.
        return md5(stackTrace);
    }

    @Override
    public String toString() {
        // The Hash line shows the stack-trace MD5, not the stored hash field.
        return "Fatal  = " + fatal + "\n" +
                "Hash   = " + getStackTrace() + "\n" +
                "Time   = " + time + "\n" +
                "T. RAM = " + totalRam + " MB\n" +
                "A. RAM = " + availableRam + " MB\n" +
                "Active = " + activeTime + "\n" +
                "PID    = " + pid + "\n" +
                "Cause  = " + cause + "\n" +
                stackTrace;
    }

}
