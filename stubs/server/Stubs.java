// Stand-in process for what the app talks to and that can't be had here: the set-top box (UDP),
// the pairing, login, notification, RPVR and crash-report servers (HTTPS on 127.0.0.1:50443),
// the EPG, search, recommend, on-demand, ad, usage-log and troubleshooting servers (HTTP), and the
// speech server (HTTP). Started by stubs/start.sh; it runs in its own JVM, on loopback only.
public class Stubs {
    public static void main(String[] args) throws Exception {
        BoxStub.start();
        SecureServers.start();
        PlainServers.start();
        VoiceServer.start();
        StubLog.log("stubs", "ready");
        Thread.currentThread().join();
    }
}
