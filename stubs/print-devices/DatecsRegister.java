// Stand-in for a Datecs fiscal register (CMP-10M protocol) reached over a byte stream: no device is
// rebuilt. It listens on 127.0.0.1, checks each frame's checksum (NAK 0x15 when it is wrong), keeps
// a receipt's state (open 0x63, item 0x24, sale 0x64, subtotal 0x6D, payment 0x67, close 0x65,
// X/Z report 0xA1, cash in/out 0x6E) and answers "0000" or an error code. Every command is
// appended to <dir>/journal.txt as "<opcode hex> <data>", and each closed receipt to
// <dir>/receipts.txt, so a run can read what the app sent.
// Start: java stubs/print-devices/DatecsRegister.java [port, 0 = any free] [dir]
// It prints "listening <port>" once ready; point WiFiFRAddress/WiFiFRPort at it.
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.util.*;

public class DatecsRegister {
    static final Charset CP1251 = Charset.forName("windows-1251");
    static Path dir;
    static boolean open;
    static long total; // in kopecks
    static long paid;
    static final Map<String, String> items = new HashMap<>();
    static final StringBuilder receipt = new StringBuilder();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4999;
        dir = Paths.get(args.length > 1 ? args[1] : "target/datecs-register");
        Files.createDirectories(dir);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening " + server.getLocalPort());
            System.out.flush();
            while (true) {
                try (Socket s = server.accept()) {
                    serve(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    System.err.println(e);
                }
            }
        }
    }

    static void serve(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b = in.read();
            if (b < 0) return;
            if (b != 0x01) continue;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(b);
            while ((b = in.read()) >= 0 && b != 0x03) frame.write(b);
            if (b < 0) return;
            byte[] f = frame.toByteArray();
            // 01 LEN SEQ CMD pwd(6) ';' data 05 c1 c2 c3 c4
            int n = f.length;
            if (n < 15 || f[n - 5] != 0x05 || !checksumOk(f, 1, n - 4)) {
                out.write(0x15);
                out.flush();
                continue;
            }
            int seq = f[2] & 0xFF, cmd = f[3] & 0xFF;
            String data = new String(f, 11, n - 16, CP1251);
            Files.writeString(dir.resolve("journal.txt"), String.format("%02X %s%n", cmd, data), CP1251,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(out, seq, cmd, execute(cmd, data.split(";", -1)));
        }
    }

    /** The sum of the bytes from..to-1 must equal the four nibble bytes that follow. */
    static boolean checksumOk(byte[] f, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) sum += f[i] & 0xFF;
        for (int k = 0; k < 4; k++)
            if ((f[to + k] & 0x0F) != ((sum >> (12 - 4 * k)) & 0x0F)) return false;
        return true;
    }

    static long money(String s) {
        return Math.round(Double.parseDouble(s.replace(',', '.')) * 100);
    }

    /** Runs one command; the answer is the error code, "0000" for success. */
    static String execute(int cmd, String[] a) throws IOException {
        switch (cmd) {
            case 0x63: // open receipt
                if (open) return "0101";
                open = true;
                total = paid = 0;
                receipt.setLength(0);
                receipt.append(a.length > 2 && "1".equals(a[2]) ? "RETURN" : "SALE").append('\n');
                return "0000";
            case 0x24: // define item: n;name;tax;dept;fract;unit
                items.put(a[0], a[1]);
                return "0000";
            case 0x64: { // sell: n;qty;price
                if (!open) return "0102";
                String name = items.get(a[0]);
                if (name == null) return "0103";
                long sum = Math.round(Double.parseDouble(a[1]) * money(a[2]));
                total += sum;
                receipt.append(name).append(' ').append(a[1]).append(" x ").append(a[2]).append('\n');
                return "0000";
            }
            case 0x6D: // subtotal
                return open ? "0000" : "0102";
            case 0x67: // payment: type;sum
                if (!open) return "0102";
                paid += money(a[1]);
                return "0000";
            case 0x65: // close
                if (!open) return "0102";
                if (paid < total) return "0104";
                open = false;
                receipt.append(String.format("TOTAL %d.%02d%n", total / 100, total % 100));
                Files.writeString(dir.resolve("receipts.txt"), receipt + "\n", CP1251,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "0000";
            case 0x6B: // cancel
                open = false;
                return "0000";
            default: // reports, cash in/out, settings
                return open && (cmd == 0xA1 || cmd == 0x6E) ? "0101" : "0000";
        }
    }

    static void reply(OutputStream out, int seq, int cmd, String code) throws IOException {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        byte[] body = (code + ";").getBytes(CP1251);
        r.write(0x01);
        r.write(body.length + 4 + 6 + 1 + 32);
        r.write(seq);
        r.write(cmd);
        r.write(body);
        r.write(0x04);
        r.write(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80});
        r.write(0x05);
        byte[] f = r.toByteArray();
        int sum = 0;
        for (int i = 1; i < f.length; i++) sum += f[i] & 0xFF;
        for (int k = 0; k < 4; k++) r.write(0x30 | ((sum >> (12 - 4 * k)) & 0x0F));
        r.write(0x03);
        out.write(r.toByteArray());
        out.flush();
    }
}
