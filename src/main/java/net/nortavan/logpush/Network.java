package net.nortavan.logpush;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a JSON object as a UTF-8 POST body with 10-second connect and read timeouts, and returns
 * the status code with the response body read fully as UTF-8 text. Non-2xx responses are returned
 * as values rather than thrown. Only I/O failures escape as IOException.
 */
final class Network {
  private static final int TIMEOUT_MILLIS = 10000;

  private Network() {}

  static HttpResponse postJson(URL url, JSONObject json) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    try {
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(TIMEOUT_MILLIS);
      conn.setReadTimeout(TIMEOUT_MILLIS);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      // The request body is written and closed before getResponseCode, which is when the response
      // is awaited.
      OutputStream out = conn.getOutputStream();
      try {
        out.write(json.toString().getBytes("UTF-8"));
      } finally {
        out.close();
      }
      int code = conn.getResponseCode();
      // Integer division picks the stream: 204 / 100 is 2, so it reads the input stream, while 404
      // / 100 is 4, so it reads the error stream.
      InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
      return new HttpResponse(code, read(in));
    } finally {
      // Disconnects even when writing or reading threw.
      conn.disconnect();
    }
  }

  private static String read(InputStream in) throws IOException {
    // getErrorStream may be null, for example with no error body; that gives an empty body.
    if (in == null) return "";
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      byte[] b = new byte[4096];
      int n;
      while ((n = in.read(b)) != -1) buf.write(b, 0, n);
    } finally {
      in.close();
    }
    return buf.toString("UTF-8");
  }
}
