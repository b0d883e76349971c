/* Stand-in for the AWS SDK's AmazonS3 interface: the calls the app makes, served from a local store (see AmazonS3Client). */
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;

import java.net.URL;
import java.util.Date;

public interface AmazonS3 {

    void setRegion(Region region);

    void setS3ClientOptions(S3ClientOptions options);

    URL generatePresignedUrl(String bucketName, String key, Date expiration);
}
