/*
 * Collects the values for a FatalReport through chained setters. build hands the builder itself to
 * the FatalReport constructor, which reads the values back through the getters.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;

import java.util.Date;

public class ReportBuilder {

    private long totalRam;
    private long availableRam;
    private Date time;
    private long activeTime;
    private int pid;
    private ErrorDescriptor errorInfo;

    /**
     * Error info and time must be set first, since FatalReport dereferences both; numbers left
     * unset stay 0.
     */
    public FatalReport build() {
        return new FatalReport(this);
    }

    public ReportBuilder setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public ReportBuilder setTotalRam(long totalRam) {
        this.totalRam = totalRam;
        return this;
    }

    public ReportBuilder setErrorInfo(ErrorDescriptor errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public ReportBuilder setTime(Date time) {
        this.time = time;
        return this;
    }

    public ReportBuilder setActiveTime(long activeTime) {
        this.activeTime = activeTime;
        return this;
    }

    public Date getTime() {
        return time;
    }

    public ErrorDescriptor getErrorInfo() {
        return errorInfo;
    }

    /**
     * Stored as available RAM in whatever unit the caller passes; the reporters pass megabytes.
     */
    public ReportBuilder setAvailableRam(long freeMemoryMb) {
        this.availableRam = freeMemoryMb;
        return this;
    }

    public long getTotalRam() {
        return totalRam;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public int getPid() {
        return pid;
    }

    public long getAvailableRam() {
        return availableRam;
    }
}
