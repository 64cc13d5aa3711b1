package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.brirelia.activities.chat.base.Const;

/**
 * The XMPP server of the app's chat: Debian's prosody (the real server, not a stand-in), run with
 * stubs/prosody/prosody.cfg.lua. The backend stand-in starts it with itself: when nothing listens
 * on the chat port of the stand-ins' address yet, it launches prosody for this JVM and stops it
 * when the JVM ends; a server already listening there (another JVM's, or one started by hand) is
 * used as it is. When the backend hands out a user's token it registers that user here, as the
 * app's backend does: the user id as the account name, the first 8 characters of the token as the
 * password (what XmmpService, ConnectionXMPPTask and ChatManager sign in with).
 *
 * System properties: standin.bind (the address, as for BackendServer), standin.prosody.config
 * (stubs/prosody/prosody.cfg.lua), standin.prosody.data (target/prosody: accounts, rooms, pid file,
 * log), standin.prosody.bin (the directory of prosody and prosodyctl, /usr/bin).
 */
final class Prosody {

    /** The config's VirtualHost: the app's R.string.chat_domain. */
    static final String DOMAIN = "chat.example";
    /** The client port the app connects to. */
    static final int PORT = Const.DEFAULT_XMPP_PORT;

    private static final long START_TIMEOUT_MS = 15000;

    private static boolean available;

    private Prosody() {
    }

    /** Starts prosody unless it already listens; without prosody installed the chat is off. */
    static synchronized void start() throws IOException, InterruptedException {
        String bind = System.getProperty("standin.bind", "127.0.0.1");
        if (listening(bind)) {
            if (!ours()) {
                System.err.println("standin: a server that is not the chat's prosody (" + pidFile()
                        + ") listens on " + bind + ":" + PORT + ", a system prosody perhaps: the chat"
                        + " needs the one of " + config());
            }
            available = true;
            return;
        }
        File prosody = new File(bin(), "prosody");
        if (!prosody.canExecute()) {
            System.err.println("standin: " + prosody + " is not installed (apt-get install prosody):"
                    + " the XMPP chat has no server");
            return;
        }
        File data = data();
        data.mkdirs();
        File out = new File(data, "prosody.out");
        ProcessBuilder builder = new ProcessBuilder(prosody.getPath(), "--config", config().getPath(), "-F");
        environment(builder.environment());
        builder.redirectErrorStream(true);
        builder.redirectOutput(out);
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (!listening(bind)) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                process.destroy();
                throw new IOException("prosody did not start on " + bind + ":" + PORT + ": "
                        + log(out) + log(new File(data, "prosody.log")));
            }
            Thread.sleep(50);
        }
        available = true;
    }

    /**
     * Makes the account userId@chat.example with the first 8 characters of the token as its
     * password, or gives an existing one that password.
     */
    static void register(String userId, String token) {
        if (!available || token == null || token.length() < 8) {
            return;
        }
        List<String> command = new ArrayList<>(Arrays.asList(new File(bin(), "prosodyctl").getPath(),
                "--config", config().getPath(), "register", userId, DOMAIN, token.substring(0, 8)));
        ProcessBuilder builder = new ProcessBuilder(command);
        environment(builder.environment());
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                System.err.println("standin: prosodyctl register " + userId + " failed: " + output);
            }
        } catch (IOException e) {
            System.err.println("standin: prosodyctl register " + userId + " failed: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The settings the config reads from the environment. */
    private static void environment(Map<String, String> env) {
        env.put("PROSODY_BIND", System.getProperty("standin.bind", "127.0.0.1"));
        env.put("PROSODY_DATA", data().getAbsolutePath());
    }

    /** Whether the prosody of the pid file in the data directory runs. */
    private static boolean ours() {
        try {
            long pid = Long.parseLong(new String(Files.readAllBytes(pidFile().toPath()), StandardCharsets.UTF_8).trim());
            return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    private static File pidFile() {
        return new File(data(), "prosody.pid");
    }

    private static boolean listening(String bind) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(bind, PORT), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File bin() {
        return new File(System.getProperty("standin.prosody.bin", "/usr/bin"));
    }

    private static File config() {
        return new File(System.getProperty("standin.prosody.config", "stubs/prosody/prosody.cfg.lua")).getAbsoluteFile();
    }

    private static File data() {
        return new File(System.getProperty("standin.prosody.data", "target/prosody")).getAbsoluteFile();
    }

    private static String log(File file) {
        try {
            return file.exists() ? "\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
