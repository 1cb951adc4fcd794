/*
 * Performs a blocking HTTP GET and returns the response body as a String. fetchContent is
 * synchronized on the class, so concurrent callers wait and only one request runs at a time. An
 * IOException becomes NoNetworkException, and any other failure leaves through sneakyThrow as the
 * original exception.
 */
package info.seltanex.dev.lobowiki.wikipedia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helper to GET from a given String url.
 *
 */
public final class HttpFetcher {

    /**
     * Build the http GET request and gather the data.
     * NoNetworkException is declared; other checked exceptions are rethrown undeclared.
     */
    public static synchronized String fetchContent(String uri) throws NoNetworkException {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(uri);
            HttpResponse response;
            try {
                response = httpClient.execute(httpGet);
                StatusLine status = response.getStatusLine();
                // Any status but 200, such as 404, throws a plain Exception, which the outer catch
                // rethrows unchanged.
                if (status.getStatusCode() != HttpStatus.SC_OK) {
                    throw new Exception("Invalid response from server: " + status.toString());
                }

                InputStream inputStream = response.getEntity().getContent();

                ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
                byte[] sBuffer = new byte[12048];
                int bytesRead = 0;
                while((bytesRead = inputStream.read(sBuffer)) != -1) {
                    contentStream.write(sBuffer, 0, bytesRead);
                }
                // The bytes are decoded with the platform default charset.
                return new String(contentStream.toByteArray());
            } catch (IOException e) {
                // An IOException while executing or reading becomes NoNetworkException.
                throw new NoNetworkException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so a checked
     * exception leaves without being wrapped or declared; the return type only lets callers write
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
