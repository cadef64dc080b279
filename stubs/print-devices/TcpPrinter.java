// Stand-in for a raw-TCP (Wi-Fi) printer or register: no device is rebuilt. It listens on
// 127.0.0.1 and writes everything each connection sends into <dir>/job-<n>.bin, one file a
// connection, so a run can read what the app printed.
// Start: java stubs/print-devices/TcpPrinter.java [port, 0 = any free] [dir]
// It prints "listening <port>" once ready; point the app's WiFiPrinterPort (or WiFiFRPort) at it,
// with WiFiPrinterAddress 127.0.0.1.
import java.io.*;
import java.net.*;
import java.nio.file.*;

public class TcpPrinter {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/tcp-printer");
        Files.createDirectories(dir);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening " + server.getLocalPort());
            System.out.flush();
            for (int n = 1; ; n++) {
                Socket s = server.accept();
                Path out = dir.resolve("job-" + n + ".bin");
                Path part = dir.resolve("job-" + n + ".part");
                new Thread(() -> {
                    try (s; InputStream in = s.getInputStream(); OutputStream os = Files.newOutputStream(part)) {
                        in.transferTo(os);
                    } catch (IOException e) {
                        System.err.println(e);
                    }
                    try {
                        // renamed when the connection ends, so a reader never sees half a job
                        Files.move(part, out, StandardCopyOption.ATOMIC_MOVE);
                    } catch (IOException e) {
                        System.err.println(e);
                    }
                }).start();
            }
        }
    }
}
