// Stand-in for the SIP server the app registers with and calls through (not run here), used by
// the Core stand-in: a registry of the local port on which each registered account's core listens
// (a file per account in the folder -Dlinphone.registry, by default linphone-registry in the
// temporary folder, so the app's processes on this machine find each other) and one-line messages
// between cores over 127.0.0.1. An account stays reachable after it unregisters: the real service
// wakes the phone with a push and holds the call until it registers again, while the core here
// still listens and gets the call at once.
package org.linphone.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

final class LocalSipServer {
    private static final File DIR = new File(System.getProperty("linphone.registry",
            new File(System.getProperty("java.io.tmpdir"), "linphone-registry").getPath()));

    private LocalSipServer() {
    }

    private static File record(Address address) throws IOException {
        String key = address.getUsername() + "@" + address.getDomain() + ":" + address.getPort();
        return new File(DIR, URLEncoder.encode(key, "UTF-8"));
    }

    /** Records that the account of identity is reached on the given local port. */
    static void register(Address identity, int port) {
        try {
            DIR.mkdirs();
            File record = record(identity);
            File tmp = File.createTempFile("register", ".tmp", DIR);
            Files.write(tmp.toPath(), String.valueOf(port).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), record.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Factory.instance().log("registry: " + e);
        }
    }

    /** The port of the account's core, or -1 when the account never registered. */
    static int lookup(Address address) {
        try {
            File record = record(address);
            return record.exists() ? Integer.parseInt(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim()) : -1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /** Sends one line to the core on port; false when none listens there. */
    static boolean send(int port, String line) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 2000);
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
