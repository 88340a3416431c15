// Stand-in for the app's own speed-test server, which can't be had here. It listens on this
// machine and answers what the app asks of it: the setup reply (in the encoding MyDB.decode1
// reads), latency and download requests over HTTP, and raw upload bytes with no request line.
// It counts the bytes it sends and receives.
package speedtestserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedTestServer implements Runnable {
    static final String PRE_KEY = "Q#)[W}m VlFaboB,yzHn&x:pvNMieESK<LYJ$?;'tUgsZ.X(D/Ofd%A^I>rC@Pk{Guh!cRwq]*jT";
    static final String POST_KEY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*(){}[]:;',./?<> ";
    static final int DOWNLOAD_BYTES = 4 * 1024 * 1024;

    private final ServerSocket serverSocket;
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();

    public SpeedTestServer(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        new Thread(this, "speed-test-server").start();
    }

    public long bytesSent() {
        return bytesSent.get();
    }

    public long bytesReceived() {
        return bytesReceived.get();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> handle(socket)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            // an upload that is left open ends after this long without data
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            byte[] start = in.readNBytes(4);
            bytesReceived.addAndGet(start.length);
            if (new String(start, "ISO-8859-1").equals("GET ")) {
                answer(s, readHead(in));
            } else {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytesReceived.addAndGet(n);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b == -1) break;
            head.write(b);
        }
        bytesReceived.addAndGet(head.size());
        return head.toString("ISO-8859-1");
    }

    private void answer(Socket s, String head) throws IOException {
        String path = head.substring(0, head.indexOf(' '));
        String host = "localhost";
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("host:")) host = line.substring(5).trim().split(":")[0];
        }
        byte[] body;
        if (path.contains("ls.php")) {
            String base = "http://" + host + "/";
            body = encode(base + "latency," + base + "download," + base + "upload,1," + host + ","
                    + s.getInetAddress().getHostAddress()).getBytes("UTF-8");
        } else if (path.startsWith("/latency")) {
            body = "pong".getBytes("UTF-8");
        } else if (path.startsWith("/download")) {
            body = new byte[DOWNLOAD_BYTES];
            new Random().nextBytes(body);
        } else {
            send(s.getOutputStream(), "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            return;
        }
        OutputStream out = s.getOutputStream();
        send(out, ("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        for (int off = 0; off < body.length; off += 65536) {
            int length = Math.min(65536, body.length - off);
            out.write(body, off, length);
            bytesSent.addAndGet(length);
        }
        out.flush();
    }

    private void send(OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
        bytesSent.addAndGet(bytes.length);
    }

    /** Writes each character of POST_KEY as the one at the same place in PRE_KEY. */
    static String encode(String plain) {
        StringBuilder encoded = new StringBuilder();
        for (char c : plain.toCharArray()) {
            int i = POST_KEY.indexOf(c);
            encoded.append(i >= 0 ? PRE_KEY.charAt(i) : c);
        }
        return encoded.toString();
    }
}
