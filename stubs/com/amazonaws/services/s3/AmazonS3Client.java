/*
 * Stand-in for the AWS SDK's AmazonS3Client. AWS's storage servers can't be reached here, so buckets are
 * folders of a local store under the app's files dir ("s3-store/<bucket>/<key>"), where TransferUtility puts
 * uploads. A presigned URL is https://localhost:<port>/<bucket>/<key>: the first call starts, once per process,
 * a JDK HttpsServer on the loopback address and a free port that answers GET with the stored bytes of the
 * current store (404 when missing). Its key store is localhost.p12 beside this file (self-signed,
 * CN=localhost, SAN localhost and 127.0.0.1, password "qamanager"); surefire's argLine makes it the test
 * host's trust store.
 */
package com.amazonaws.services.s3;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AmazonS3Client implements AmazonS3 {

    private static volatile File store = new File(System.getProperty("java.io.tmpdir"), "s3-store");
    private static HttpsServer server;

    private Region region;
    private S3ClientOptions options;

    /**
     * Both constructors ignore credentials and configuration, unlike the SDK.
     */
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
            // Unlike the SDK's URL, this one carries no signature and never expires, because the
            // expiration is ignored.
            return new URL("https://localhost:" + server().getAddress().getPort() + "/" + bucketName + "/" + key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's server, started on first use; the path is the bucket with its prefixes, then the key. */
    private static synchronized HttpsServer server() throws Exception {
        if (server == null) {
            char[] password = "qamanager".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            // The path is relative to the working directory, so the process must start at the
            // project root.
            try (InputStream in = new FileInputStream("stubs/com/amazonaws/services/s3/localhost.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> {
                File file = new File(store, exchange.getRequestURI().getPath().substring(1));
                if (file.isFile()) {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
        }
        return server;
    }
}
