/*
 * Stand-in for the AWS SDK's TransferObserver: the outcome of one upload to the local S3 store, told to the
 * listener on the main thread (IN_PROGRESS, progress, then COMPLETED; FAILED and onError when the file could
 * not be read).
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {

    private final int id;
    private final long bytesTotal;
    private final Exception error;
    private long bytesTransferred;

    TransferObserver(int id, long bytesTotal, long bytesTransferred, Exception error) {
        this.id = id;
        this.bytesTotal = bytesTotal;
        this.bytesTransferred = bytesTransferred;
        this.error = error;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    /**
     * The outcome is already fixed, so each listener set replays it once, unlike the SDK's live
     * updates.
     */
    public void setTransferListener(final TransferListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(id, TransferState.IN_PROGRESS);
                if (error != null) {
                    listener.onError(id, error);
                    listener.onStateChanged(id, TransferState.FAILED);
                    return;
                }
                listener.onProgressChanged(id, bytesTransferred, bytesTotal);
                listener.onStateChanged(id, TransferState.COMPLETED);
            }
        });
    }
}
