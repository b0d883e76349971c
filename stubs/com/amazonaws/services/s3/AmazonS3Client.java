/*
 * Stand-in for the AWS SDK's AmazonS3Client. AWS's storage servers can't be reached here, so buckets are
 * folders of a local store under the app's files dir ("s3-store/<bucket>/<key>"), where TransferUtility puts
 * uploads. A presigned URL is the file URL of the stored object, so Picasso and Glide read the bytes back.
 */
package com.amazonaws.services.s3;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class AmazonS3Client implements AmazonS3 {

    private static File store = new File(System.getProperty("java.io.tmpdir"), "s3-store");

    private Region region;
    private S3ClientOptions options;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
    }

    /** Puts the store under the given context's files dir. */
    public static void useStoreOf(Context context) {
        store = new File(context.getApplicationContext().getFilesDir(), "s3-store");
    }

    /** The stored object's file; the bucket may hold "/"-separated prefixes. */
    public static File objectFile(String bucketName, String key) {
        return new File(new File(store, bucketName), key);
    }

    @Override
    public void setRegion(Region region) {
        this.region = region;
    }

    @Override
    public void setS3ClientOptions(S3ClientOptions options) {
        this.options = options;
    }

    @Override
    public URL generatePresignedUrl(String bucketName, String key, Date expiration) {
        try {
            return objectFile(bucketName, key).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
