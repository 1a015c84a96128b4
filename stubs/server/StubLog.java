// Part of the stand-ins for the set-top box and the servers (see Stubs.java): the log that
// every stand-in writes what it received and did to, target/stubs/stubs.log, one line each.
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class StubLog {
    static String file = "target/stubs/stubs.log";

    public static synchronized void log(String who, String what) {
        String line = System.currentTimeMillis() + " " + who + " " + what;
        System.out.println(line);
        try (PrintWriter w = new PrintWriter(new FileWriter(file, true))) {
            w.println(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
