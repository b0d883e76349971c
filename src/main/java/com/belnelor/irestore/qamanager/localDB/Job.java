package com.belnelor.irestore.qamanager.localDB;

/**
 * A job whose id the local database holds.
 */
public class Job {
    /**
     * Never null when read from the database, as job_id is NOT NULL.
     */
    String jobId;

    public Job(String jobId) {
        this.jobId = jobId;
    }

    public String getJobId() {
        return jobId;
    }
}
