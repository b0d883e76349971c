/*
 * Stand-in for the AWS SDK's Cognito credentials provider: AWS's sign-in servers can't be reached here, so it
 * signs nobody in. It only tells the local S3 stand-in where the app's files are, so that uploads and
 * presigned URLs work on this device's storage.
 */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

public class CognitoCachingCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
        AmazonS3Client.useStoreOf(context);
    }
}
