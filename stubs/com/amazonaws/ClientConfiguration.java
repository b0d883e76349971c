/* Stand-in for the AWS SDK's ClientConfiguration (AWS's servers can't be reached here): keeps the settings the app makes. */
package com.amazonaws;

public class ClientConfiguration {

    /**
     * Stored only; unlike the SDK, no request here uses these settings.
     */
    private int connectionTimeout;
    private int socketTimeout;
    private int maxErrorRetry;
    private Protocol protocol = Protocol.HTTPS;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }
}
