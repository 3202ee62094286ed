/*
 * Runs a loopback-only HTTP listener on an ephemeral port and hands each accepted socket to a new
 * HttpRequestHandler thread. A single lazily created instance holds the listening socket and the
 * headerMap that all handlers share. start() binds and accepts on a background thread, colse()
 * closes the socket, and reset() does both in turn.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

public class HttpServer {
  private ServerSocket server_socket;
  public static HttpServer instance = null;
  /**
   * Written by HttpRequestHandler threads for realUrl, User-Agent and Range, then read back to
   * build the upstream request.
   */
  HashMap<String, String> headerMap = new HashMap();
  boolean isStop = false;

  public static HttpServer getInstance() {
    if (instance == null) {
      instance = new HttpServer();
    }
    return instance;
  }

  /**
   * Closing the socket makes the blocked accept() throw, which ends the accept loop through the
   * outer catch.
   */
  public void colse() {
    if (server_socket != null)
      //关闭代理服务器
      try {
        server_socket.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  public void reset() {
    colse();
    start();
  }

  public void start() {
    isStop = false;
    new Thread(new Runnable() {
      @Override
      public void run() {
        startServer();
      }
    }).start();
  }

  /**
   * Returns -1 until the background thread has bound the socket, so a call made right after
   * start() may see -1.
   */
  public int getLocalPort() {
    return server_socket != null ? server_socket.getLocalPort() : -1;
  }

  final void startServer() {
    try {
      server_socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      System.out.println("httpServer" + " running on port " + server_socket.getLocalPort());
      while (true) {
        isStop = true;
        Socket socket = server_socket.accept();
        System.out.println(
                "New connection accepted " +
                        socket.getInetAddress() + ":" + socket.getPort());
        try {
          // Each connection gets its own thread, so a slow upstream stream does not block
          // accepting the next request.
          Runnable h = new HttpRequestHandler(this, socket);
          Thread thread = new Thread(h);
          thread.start();
        } catch (Exception e) {
          u.a(getClass().getName(), "thread.start()-71");
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      u.a(getClass().getName(),"start()---76");
      e.printStackTrace();
    }
  }
}
