/*
 * Stand-in for the AWS SDK's TransferUtility: AWS's storage servers can't be reached here, so upload copies
 * the file into the local S3 store (see AmazonS3Client), and a copy into "<bucket>-thumbnails", where the
 * app reads thumbnails back (the backend makes them from each upload).
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferUtility {

    private static int nextId = 1;

    public TransferUtility(AmazonS3 s3, Context context) {
        AmazonS3Client.useStoreOf(context);
    }

    public TransferObserver upload(String bucketName, String key, File file) {
        int id = nextId++;
        int slash = bucketName.indexOf('/');
        String thumbnails = slash < 0 ? bucketName + "-thumbnails" : bucketName.substring(0, slash) + "-thumbnails" + bucketName.substring(slash);
        // Copies on the calling thread before returning, unlike the SDK's background transfer.
        try {
            for (String bucket : new String[]{bucketName, thumbnails}) {
                File target = AmazonS3Client.objectFile(bucket, key);
                target.getParentFile().mkdirs();
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new TransferObserver(id, file.length(), file.length(), null);
        } catch (IOException e) {
            return new TransferObserver(id, file.length(), 0, e);
        }
    }
}
