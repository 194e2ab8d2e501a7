/*
 * Writes a multipart/form-data body straight into the connection's request stream. The constructor
 * opens the connection and its stream, and each add call writes one boundary-led part. finish then
 * writes the closing boundary, sends the request, reads the whole reply as text in the given
 * charset and disconnects. Calls must come in that order. Nothing can be added after finish,
 * because the stream is closed by then.
 */
package app.asset;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * A multipart/form-data POST: form fields and files are written as they are added, and finish()
 * sends the request and returns the reply's body.
 */
public class MultipartUploader {
    private static final String LINE = "\r\n";
    /**
     * Built from the clock at construction, so each uploader gets its own boundary. It leads every
     * part and, with two trailing dashes, ends the body in finish.
     */
    private final String boundary = "----amg" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection conn;
    private final DataOutputStream out;

    public MultipartUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        conn = (HttpURLConnection) new URL(requestURL).openConnection();
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setConnectTimeout(5000);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream opens the connection, so the constructor already throws
        // IOException when the host cannot be reached within the 5000 ms connect timeout.
        out = new DataOutputStream(conn.getOutputStream());
    }

    private void write(String text) throws IOException {
        // Every header and text value is encoded in the caller's charset. The text parts name the
        // same charset in their headers, and finish decodes the reply with it.
        out.write(text.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE);
        write("Content-Type: text/plain; charset=" + charset + LINE + LINE);
        write(value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE);
        write("Content-Type: application/octet-stream" + LINE + LINE);
        // The whole file is read into memory before it is written, so memory use grows with the
        // file size.
        out.write(Files.readAllBytes(uploadFile.toPath()));
        write(LINE);
    }

    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE);
        out.flush();
        out.close();
        // HttpURLConnection.getInputStream throws IOException for an error status, so a failed
        // upload surfaces as an exception rather than as a returned body.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            return body.toString(charset);
        } finally {
            // The connection is dropped in every case, also when reading throws, so one uploader
            // serves exactly one request.
            conn.disconnect();
        }
    }
}
