// Stand-in for the live channel's ad-break / geo-detect socket.io server (R24): socket.io 1.x
// protocol (Engine.IO 3) through netty-socketio. On connect it emits "onlinedetect" (1 = allowed,
// 0 = geo-blocked) and the ad-break state "message" (1 = on, 0 = off); it records and acks the
// client's "timeupdate" emits.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.transport.NamespaceClient;

class LiveSocket {

    private final SocketIOServer server;
    private final int port;
    private volatile String online;
    private volatile String adBreak;

    LiveSocket(int port, String online, String adBreak, StandInServer recorder) {
        this.port = port;
        this.online = online;
        this.adBreak = adBreak;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            recorder.record("SOCKET 127.0.0.1:" + port + " " + client.getHandshakeData().getUrl(), null, null);
            client.sendEvent("onlinedetect", this.online);
            client.sendEvent("message", this.adBreak);
        });
        server.addEventListener("timeupdate", Object.class, (client, data, ack) -> {
            recorder.record("SOCKET 127.0.0.1:" + port + " timeupdate", "timeupdate", recorder.toJson(data));
            if (ack.isAckRequested()) {
                ack.sendAckData("ok");
            }
        });
        server.start();
    }

    int port() {
        return port;
    }

    void setAdBreak(String state) {
        adBreak = state;
        server.getBroadcastOperations().sendEvent("message", state);
    }

    void setOnline(String state) {
        online = state;
        server.getBroadcastOperations().sendEvent("onlinedetect", state);
    }

    void drop() {
        server.getAllClients().forEach(client -> ((NamespaceClient) client).getBaseClient().disconnect());
    }

    void stop() {
        server.stop();
    }
}
