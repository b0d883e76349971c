/* Stand-in for the AWS SDK's S3ClientOptions (AWS's servers can't be reached here). */
package com.amazonaws.services.s3;

public class S3ClientOptions {

    private boolean pathStyleAccess;

    public S3ClientOptions withPathStyleAccess(boolean pathStyleAccess) {
        this.pathStyleAccess = pathStyleAccess;
        return this;
    }
}
