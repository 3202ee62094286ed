/*
 * Serves one loopback connection accepted by HttpServer. It reads the raw request header. If the
 * header carries fileStream=, it answers with that file from the app cache directory. Otherwise it
 * copies realUrl=, an optional useragent and any Range into the server's shared headerMap, opens
 * that URL with HttpURLConnection, and relays the upstream status, headers and body to the socket.
 * Every path ends by closing the reader, output stream and socket, so each handler answers exactly
 * one request.
 */
package gg.gk.java.android.gkmediaplayer;

import android.text.TextUtils;

import com.belvodex.tvbox.system.Application;
import com.belvodex.tvbox.utils.u;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class HttpRequestHandler implements Runnable {
  final static String CRLF = "\r\n";
  final HttpServer server;
  /**
   * Polled by both read loops; processRequest resets it to false before reading anything.
   */
  private volatile boolean isStop = false;

  Socket socket;
  InputStream input;
  OutputStream output;
  BufferedReader br;
  HttpURLConnection urlConnection;

  byte[] pool;
  int poolSize;

  public HttpRequestHandler(HttpServer server, Socket socket) throws IOException {
    this.server = server;
    pool = new byte[1024 * 1024];
    poolSize = 0;
    this.socket = socket;
    input = socket.getInputStream();
    output = socket.getOutputStream();
    // The header is read as characters through br, while file and proxy bodies are written as raw
    // bytes to output.
    br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
  }


  public void run() {
    try {
      processRequest();
    } catch (Exception e) {
      u.a(getClass().getName(),"processRequest()-103");
      e.printStackTrace();
    }

  }

  /**
   * Reads the HTTP request header and either serves a local file
   * (fileStream=) or proxies the remote URL given by realUrl=
   */
  private void processRequest() throws IOException {
    isStop = false;
    String headerStr = null;
    char[] inputBuf = new char[1024 * 40];
    StringBuffer sb = new StringBuffer();
    int len = -1;
    // Reads in chunks of up to 40960 chars and stops at the chunk holding the blank line that ends
    // the header, or at end of stream.
    while (!isStop) {
      len = br.read(inputBuf);
      if (len == -1) {
        break;
      }
      sb.append(inputBuf, 0, len);
      if (String.valueOf(inputBuf).contains("\r\n\r\n")) {
        break;
      }
    }
    u.a(getClass().getName(), "ok-119");
    headerStr = sb.toString();
    u.a(getClass().getName(), "headerStr:" + headerStr);
    String[] param = headerStr.split(CRLF);
    String fileStream = getLocalFileStream(param);
    if (fileStream != null) {//播放本地数据流
      u.a("fileStream", "fileStream =" + fileStream);
      // The extracted value runs to the end of the request line, so "/cache/a.ts HTTP/1.1" is cut
      // at its first space to "/cache/a.ts".
      if (fileStream.contains(" ")) {
        fileStream = fileStream.split(" ")[0];
      }
      File requestedFile = new File(fileStream);
      // A path outside the cache directory throws before any response is written; run() catches it
      // and the socket is left unanswered.
      if (!isInCacheDir(requestedFile)) {
        throw new FileNotFoundException(fileStream);
      }
      fileStream = requestedFile.getCanonicalPath();
      String responseHeader = "HTTP/1.1 200 OK\r\n";
      output.write(responseHeader.getBytes());
      FileInputStream fileIn = new FileInputStream(fileStream);
      // The whole file is buffered in memory first so Content-Length can be sent before the body.
      byte[] data = new byte[1024 * 1024];
      ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
      int readLen;
      while ((readLen = fileIn.read(data)) != -1) {
        fileBytes.write(data, 0, readLen);
      }
      output.write(("Content-Length: " + fileBytes.size() + "\r\n\r\n").getBytes());
      fileBytes.writeTo(output);
      output.flush();
      if (fileIn != null)
        fileIn.close();
      if (br != null)
        br.close();
      if (output != null)
        output.close();
      if (socket != null)
        socket.close();
      return;
    }

    if (param != null && param.length > 0) {
      for (int i = 0; i < param.length; i++) {
        if (TextUtils.isEmpty(param[i]))
          continue;
        if (param[i].contains("realUrl=")) {
          // Takes the text between "realUrl=" and the last space, dropping the trailing "
          // HTTP/1.1" of the request line.
          String realUrl = param[i].substring(param[i].indexOf("realUrl=") + "realUrl=".length(), param[i].lastIndexOf(" "));
          String[] realUrlParam = realUrl.split("&useragent=");
          if (realUrlParam != null && realUrlParam.length > 1) {
            server.headerMap.put("realUrl", realUrlParam[0]);
            try {
              server.headerMap.put("User-Agent", realUrlParam[1].replace("%20", " "));
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            server.headerMap.put("realUrl", realUrl);
          }
        } else if (param[i].contains("Range")) {
          // "Range: bytes=100-" is stored as "bytes=100-".
          server.headerMap.put("Range", param[i].substring(param[i].indexOf("Range: ") + "Range: ".length()));
        }
      }
    }
    u.a(getClass().getName(),"ok-146");

    try {
      URL url = null;
      // headerMap belongs to the server, so values stored by earlier requests remain present when
      // a later request does not set them.
      String urlParse = server.headerMap.get("realUrl");
      u.a(getClass().getName(),"urlParse>>>>"+urlParse);
      url = new URL(urlParse);
      urlConnection = (HttpURLConnection) url.openConnection();
      if (!TextUtils.isEmpty(server.headerMap.get("User-Agent"))) {
        urlConnection.addRequestProperty("User-Agent", server.headerMap.get("User-Agent"));
        u.a(getClass().getName(),"User-Agent>>>" + server.headerMap.get("User-Agent"));

      }
      // An explicit Accept-Encoding stops HttpURLConnection from requesting gzip and decompressing
      // it transparently, so forwarded headers such as Content-Length match the relayed bytes.
      urlConnection.addRequestProperty("Accept-Encoding", "");
      if (!TextUtils.isEmpty(server.headerMap.get("Range")))
        urlConnection.addRequestProperty("Range", server.headerMap.get("Range"));
      urlConnection.setInstanceFollowRedirects(true);
      urlConnection.setConnectTimeout(10000);
      urlConnection.setReadTimeout(20000);

      // getInputStream sends the request; a network failure or error status throws into the catch
      // below, and the client receives no response before the socket is closed.
      InputStream wis = urlConnection.getInputStream();
      Map<String, List<String>> map = urlConnection.getHeaderFields();
      Iterator iter = map.entrySet().iterator();
      StringBuffer sb_ = new StringBuffer();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        Object key = entry.getKey();
        // HttpURLConnection delivers the body already de-chunked, so forwarding Transfer-Encoding
        // would misdescribe the relayed bytes.
        if (key != null && "Transfer-Encoding".equalsIgnoreCase(key.toString()))
          continue;
        Object val = entry.getValue();
        // A value list such as [a, b] prints with brackets; stripping them leaves "a, b".
        val = val.toString().replace("[", "").replace("]", "");
        // The entry with a null key holds the upstream status line, e.g. "HTTP/1.1 206 Partial
        // Content", which goes out unprefixed.
        if (key == null) {
          sb_.append(val + CRLF);
        } else {
          sb_.append(key + ":" + val + CRLF);
        }
      }
      u.a(getClass().getName(),"ok-183");
      // The empty line ends the response header block before the body is streamed.
      sb_.append(CRLF);
      output.write(sb_.toString().getBytes(), 0, sb_.toString().length());
      output.flush();
      u.a(getClass().getName(), "sending sb\n" + sb_.toString());

      byte[] ss = new byte[1024 * 1024];
      int yy = 0;
      // Copies upstream bytes to the client until upstream EOF or isStop, flushing each chunk so
      // playback can start early.
      while (!isStop) {
        yy = wis.read(ss);
        if (yy == -1)
          break;
        output.write(ss, 0, yy);
        output.flush();
      }
      u.a(getClass().getName(), "send end");

    } catch (Exception e) {
      e.printStackTrace();
      u.a(getClass().getName(), "send error-215");
    } finally {
      if (br != null) {
        br.close();
      }
      if (output != null) {
        output.close();
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
      if (socket != null) {
        socket.close();
      }

    }
  }

  private static boolean isInCacheDir(File file) throws IOException {
    String base = Application.getInstance().getApplicationContext().getCacheDir().getCanonicalPath();
    String path = file.getCanonicalPath();
    // Appending the separator keeps base "/data/cache" from accepting "/data/cache2/x"; canonical
    // paths resolve ".." segments before the prefix test.
    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  /**
   * Returns everything after the first "fileStream=" on the first line containing it, or null when
   * no line does.
   */
  String getLocalFileStream(String[] param) {
    if (param != null && param.length > 0) {
      for (int i = 0; i < param.length; i++) {
        if (TextUtils.isEmpty(param[i]))
          continue;
        if (param[i].contains("fileStream=")) {
          return param[i].substring(param[i].indexOf("fileStream=") + "fileStream=".length());
        }
      }
    }
    return null;
  }
}
