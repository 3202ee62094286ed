/*
 * Runs a loopback HTTP server on a port picked by the system, so a player on the same device can
 * fetch media through it. Each accepted connection gets its own handler thread. The handler reads
 * the request head, then either serves a file from the app cache directory (a fileStream=
 * parameter) or proxies a remote URL (a realUrl= parameter, optionally followed by &useragent=).
 * When proxying, it forwards Range and streams the remote response back. The listening socket is
 * created on a background thread, so getLocalPort can still return -1 just after start().
 */
package com.evlarix.fqplayer;

import android.text.TextUtils;

import com.belvodex.tvbox.TvApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpServer {
    private ServerSocket server_socket;

    public HttpServer() {
    }

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static HttpServer instance = null;

    public static HttpServer getInstance() {
        if (instance == null) {
            instance = new HttpServer();
        }
        return instance;
    }

    /**
     * Closing the listening socket makes the pending accept() throw, which ends the accept loop
     * through its outer catch; handler threads already running keep going.
     */
    public void colse() {
        if (server_socket != null) {
            try {
                server_socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new server binds a fresh system-chosen port, so callers must read getLocalPort again
     * after a reset.
     */
    public void reset() {
        colse();
        start();
    }

    private boolean isStop = false;

    public void start() {
        isStop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                startServer();
            }
        }).start();
    }

    public int getLocalPort() {
        if (server_socket != null)
            return server_socket.getLocalPort();
        return -1;
    }

    private void startServer() {
        try {
            server_socket = new ServerSocket(0,1, InetAddress.getByName("127.0.0.1"));
            System.out.println("httpServer running on port " + server_socket.getLocalPort());
            // The loop ends only when accept() or ServerSocket setup throws, for example after
            // colse().
            while (true) {
                isStop = true;
                Socket socket = server_socket.accept();
                //read port and inetAddress
                System.out.println("New connection accepted " + socket.getInetAddress() + ":" + socket.getPort());
                //start a thread to handle connection

                try {
                    HttpRequestHandler httpRequestHandler = new HttpRequestHandler(socket);
                    Thread thread = new Thread(httpRequestHandler);
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class HttpRequestHandler implements Runnable {
        final static String CRLF = "\r\n";
        private volatile boolean isStop = false;
        HttpURLConnection urlConnection;
        HashMap<String, String> headerMap = new HashMap<>();
        byte[] pool = new byte[1024 * 1024];
        int poolSize = 0;
        Socket socket;
        OutputStream output;

        /**
         * The streams are obtained here, so a failure surfaces in the accept loop's catch instead
         * of in the handler thread.
         */
        public HttpRequestHandler(Socket socket) throws Exception {
            this.socket = socket;
            this.output = socket.getOutputStream();
            br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        }

        BufferedReader br;

        @Override
        public void run() {
            try {
                processRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void processRequest() throws Exception {

            isStop = false;

            String header = null;
            char[] chs = new char[1024 * 40];
            StringBuffer sb = new StringBuffer();
            // Reads up to 40960 chars at a time into sb until end of stream or until the read
            // buffer contains the blank line that ends an HTTP head.
            while (!isStop) {
                int len = br.read(chs);
                if (len == -1) {
                    break;
                }
                sb.append(chs, 0, len);
                if (String.valueOf(chs).contains("\r\n\r\n")) {
                    break;
                }
            }
            header = sb.toString();
            String[] headArray = header.split(CRLF);

            String filePath = getLocalFileStream(headArray);
            if (filePath != null) {
                // The value taken after fileStream= runs to the end of the request line, so
                // everything from the first space on (" HTTP/1.1") is cut; a path containing a
                // space is cut there too.
                if (filePath.contains(" ")) {
                    filePath = filePath.split(" ")[0];
                }
                // Only files inside the app cache directory are served; any other path gets a 404
                // with an empty body.
                if (!isInCacheDir(filePath)) {
                    output.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                    output.flush();
                    if (br != null)
                        br.close();
                    if (output != null)
                        output.close();
                    if (socket != null)
                        socket.close();
                    return;
                }
                // The whole file is read into memory first so Content-Length is known before the
                // body is sent; Range is not applied to local files.
                output.write("HTTP/1.1 200 OK\r\n".getBytes());
                FileInputStream fileIn = new FileInputStream(filePath);
                byte[] temp = new byte[1024 * 1024];
                ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();

                int readLen;
                while ((readLen = fileIn.read(temp)) != -1) {
                    fileBytes.write(temp, 0, readLen);
                }


                output.write(("Content-Length: " + fileBytes.size() + "\r\n\r\n").getBytes());
                output.write(fileBytes.toByteArray());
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
            } else {
                if (headArray != null && headArray.length > 0) {
                    for (int i = 0; i < headArray.length; i++) {
                        String head = headArray[i];
                        if (!TextUtils.isEmpty(head)) {
                            if (head.contains("realUrl=")) {
                                String url = head.substring(head.indexOf("realUrl=") + "realUrl=".length(), head.lastIndexOf(" "));

                                String[] play_url = url.split("&useragent=");
                                if (play_url != null && play_url.length > 1) {
                                    headerMap.put("realUrl", play_url[0]);
                                    try {
                                        // 附加user-agent
                                        headerMap.put("User-Agent", play_url[1].replace("%20", " "));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    headerMap.put("realUrl", url);
                            } else if (head.contains("Range")) {
                                // The client's Range value is forwarded unchanged to the remote
                                // request below.
                                headerMap.put("Range", head.substring(head.indexOf("Range: ") + "Range: ".length()));
                            }
                        }
                    }
                }
                try {
                    // If no realUrl line was found this is null, new URL throws, and the catch and
                    // finally close the connection without sending a response.
                    String urlParse = headerMap.get("realUrl");
                    URL url = new URL(urlParse);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // 添加user-agent
                    if (!TextUtils.isEmpty(headerMap.get("User-Agent")))
                        urlConnection.addRequestProperty("User-Agent", headerMap.get("User-Agent"));
                    // 不压缩
                    urlConnection.addRequestProperty("Accept-Encoding", "");
                    if (!TextUtils.isEmpty(headerMap.get("Range")))
                        urlConnection.addRequestProperty("Range", headerMap.get("Range"));
                    urlConnection.setInstanceFollowRedirects(true); // 设置允许重定向
                    urlConnection.setConnectTimeout(10000); // 设置连接超时时间
                    urlConnection.setReadTimeout(20000); // 设置读取超时时间
                    // HttpURLConnection throws on status 400 or above, so error responses are not
                    // relayed; the client just sees the connection close.
                    InputStream is = urlConnection.getInputStream();
                    // Relays the remote headers. The null-key entry holds the status line and is
                    // written without a name.
                    Map<String, List<String>> header_1 = urlConnection.getHeaderFields();

                    StringBuffer headersStr = new StringBuffer();
                    Set<Entry<String, List<String>>> set = header_1.entrySet();
                    Iterator<Entry<String, List<String>>> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Entry<String, List<String>> entry = iterator.next();
                        Object key = entry.getKey(); //获得key     
                        // Transfer-Encoding is dropped because HttpURLConnection already decodes a
                        // chunked body, and the raw bytes written below are no longer chunked.
                        if (key != null && "Transfer-Encoding".equalsIgnoreCase(key.toString()))
                            continue;
                        Object val = entry.getValue().toString();
                        // A value list prints as "[a, b]"; removing the brackets joins several
                        // values as "a, b".
                        String va = val.toString().replace("[", "").replace("]", "");
                        if (key == null) { //处理key为Null的情况    
                            headersStr.append(va + CRLF);
                        } else {
                            headersStr.append(key + ":" + va + CRLF);
                        }
                    }
                    headersStr.append(CRLF);
                    output.write(headersStr.toString().getBytes(), 0, headersStr.toString().length());
                    output.flush();
                    byte[] bs = new byte[1048576];
                    // Relays the body in chunks of up to 1 MiB and flushes each one, so the player
                    // can start before the download ends.
                    while (!isStop) {
                        int len = is.read(bs);
                        if (len == -1) {
                            break;
                        }
                        output.write(bs, 0, len);
                        output.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (br != null)
                        br.close();
                    if (output != null)
                        output.close();
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    if (socket != null)
                        socket.close();
                }
            }
        }

        /**
         * Canonical paths resolve ".." and symlinks, so "cache/../x" is rejected. The added
         * separator stops a sibling such as "cache2" from matching, and the cache directory itself
         * also fails. Any error gives false, which leads to a 404.
         */
        private boolean isInCacheDir(String path) {
            try {
                File base = TvApplication.getInstance().getApplicationContext().getCacheDir().getCanonicalFile();
                File file = new File(path).getCanonicalFile();
                return file.getPath().startsWith(base.getPath() + File.separator);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns the text after fileStream= on the first head line that contains it, or null when
         * no line does, which selects the proxy branch.
         */
        String getLocalFileStream(String[] headArray) {
            if (headArray != null && headArray.length > 0) {
                for (int i = 0; i < headArray.length; i++) {
                    String head = headArray[i];
                    if (!TextUtils.isEmpty(head) && head.contains("fileStream=")) {
                        return head.substring(head.indexOf("fileStream=") + "fileStream=".length());
                    }
                }
            }
            return null;
        }
    }
}
