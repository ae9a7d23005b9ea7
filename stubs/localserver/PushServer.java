/*
 * Local stand-in for the push servers the app's push library (com.sina.push) talks to, which cannot
 * be had. It speaks the library's own framing (com.sina.push.socket.BinMessage with the
 * com.sina.push.message and .response classes), all on 127.0.0.1:
 *   port 4728 (gw3/gw4.push.example through stubs/hosts): ConnectMessage -> ConnectPacket that sends
 *     the client on to authenticate at the gateway address 127.0.0.1:<gateway port>;
 *   gateway port (picked by the system): AuthMessage -> AuthPacket (an auth id for a gdid this server
 *     issued, else 17 "gdid invalid"); LoginMessage -> LoginPacket, then the connection stays open:
 *     heartbeats are answered, pushes handed to sendPush are delivered (feedback asked), the client's
 *     feedback is recorded, and sendDisconnect tells the client to close.
 *   HTTP on the GatewayServer's port 80 (api.push.example): /2/push/gdid issues a gdid (a new one
 *     when the request names an old one), /2/push/conn_type answers the connection type for an issued
 *     gdid, /2/push/unregister and /2/push/log are recorded.
 * State is kept in memory only.
 */
package localserver;

import com.sina.push.message.AuthMessage;
import com.sina.push.message.ConnectMessage;
import com.sina.push.message.HeartBeatMessage;
import com.sina.push.message.LoginMessage;
import com.sina.push.message.PushFeedBackMessage;
import com.sina.push.response.AuthPacket;
import com.sina.push.response.ConnectPacket;
import com.sina.push.response.DisconnectPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.LoginPacket;
import com.sina.push.response.Packet;
import com.sina.push.response.PushMsgPacket;
import com.sina.push.socket.BinMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	public static final String HOST = "127.0.0.1";
	public static final int CONNECT_PORT = 4728;
	/** Seconds until the client's next heartbeat, sent with every heartbeat answer. */
	public static final int HEARTBEAT_SECONDS = 240;
	public static final int GDID_INVALID = 17;

	private final ServerSocket connectSocket;
	private final ServerSocket gatewaySocket;
	/** Issued gdid to its auth id. */
	private final Map<String, String> gdids = new HashMap<String, String>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<String> feedbacks = new CopyOnWriteArrayList<String>();
	private final List<Map<String, String>> unregisters = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<Map<String, String>> logs = new CopyOnWriteArrayList<Map<String, String>>();

	private PushServer() throws IOException {
		InetAddress local = InetAddress.getByName(HOST);
		connectSocket = new ServerSocket();
		connectSocket.setReuseAddress(true);
		connectSocket.bind(new InetSocketAddress(local, CONNECT_PORT));
		gatewaySocket = new ServerSocket(0, 50, local);
	}

	/** Binds 127.0.0.1:4728 and a gateway port, and adds the push API paths to http. */
	public static PushServer start(GatewayServer http) throws IOException {
		final PushServer server = new PushServer();
		server.accept(server.connectSocket, true);
		server.accept(server.gatewaySocket, false);
		http.addContext("/2/push/gdid", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.reply(ex, server.issueGdid(form(ex)));
			}
		});
		http.addContext("/2/push/conn_type", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.reply(ex, server.connType(form(ex)));
			}
		});
		http.addContext("/2/push/unregister", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.unregisters.add(form(ex));
				server.reply(ex, "{\"result\":\"1\"}");
			}
		});
		http.addContext("/2/push/log", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.logs.add(form(ex));
				server.reply(ex, "{\"result\":\"1\"}");
			}
		});
		return server;
	}

	public int getGatewayPort() {
		return gatewaySocket.getLocalPort();
	}

	/** Delivers one push (data: the message JSON) to every logged-in client; returns how many. */
	public int sendPush(String msgId, String data) {
		return sendAll(new PushMsgPacket(msgId, data, 1));
	}

	/** Tells every logged-in client to close after closeWait s and reconnect after reconnectWait s (-1: never). */
	public int sendDisconnect(int closeWait, int reconnectWait) {
		return sendAll(new DisconnectPacket(closeWait, reconnectWait));
	}

	/** The gdids of the clients logged in now. */
	public List<String> loggedIn() {
		List<String> list = new ArrayList<String>();
		for (Session s : sessions)
			list.add(s.gdid);
		return list;
	}

	/** Message ids the clients acknowledged, in arrival order. */
	public List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** Form fields of each unregister request. */
	public List<Map<String, String>> unregisters() {
		return new ArrayList<Map<String, String>>(unregisters);
	}

	/** Form fields of each uploaded client log. */
	public List<Map<String, String>> logs() {
		return new ArrayList<Map<String, String>>(logs);
	}

	public void stop() {
		close(connectSocket);
		close(gatewaySocket);
		for (Session s : sessions)
			close(s.socket);
	}

	// ---- HTTP

	private synchronized String issueGdid(Map<String, String> q) {
		if (empty(q.get("app_id")))
			return "{\"result\":\"0\"}";
		// Naming an old gdid asks for a new one; the old one stops being valid.
		if (!empty(q.get("device_id")))
			gdids.remove(q.get("device_id"));
		String gdid = UUID.randomUUID().toString().replace("-", "");
		gdids.put(gdid, UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		return "{\"result\":\"1\",\"gdid\":\"" + gdid + "\"}";
	}

	private synchronized String connType(Map<String, String> q) {
		if (empty(q.get("app_id")) || !gdids.containsKey(q.get("device_id")))
			return "{\"result\":\"0\"}";
		return "{\"result\":\"1\",\"conn_type\":\"1\"}";
	}

	private void reply(HttpExchange ex, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			data.write(buf, 0, n);
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : data.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	// ---- sockets

	private void accept(final ServerSocket listener, final boolean connectPort) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!listener.isClosed()) {
					try {
						final Socket socket = listener.accept();
						Thread s = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket, connectPort);
							}
						}, "push-stub-conn");
						s.setDaemon(true);
						s.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "push-stub-accept");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket socket, boolean connectPort) {
		Session session = null;
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			BinMessage first = BinMessage.readFrom(in);
			if (connectPort && first.getType() == ConnectMessage.TYPE) {
				ConnectMessage msg = new ConnectMessage(first);
				Packet answer = empty(msg.getGdid()) ? new ConnectPacket(1, 0, "", 0)
						: new ConnectPacket(0, 1, HOST, getGatewayPort());
				answer.getBinMessage().writeTo(out);
			} else if (!connectPort && first.getType() == AuthMessage.TYPE) {
				String aid;
				synchronized (this) {
					aid = gdids.get(new AuthMessage(first).getGdid());
				}
				new AuthPacket(aid == null ? "" : aid, HOST, getGatewayPort(), aid == null ? GDID_INVALID : 0)
						.getBinMessage().writeTo(out);
			} else if (!connectPort && first.getType() == LoginMessage.TYPE) {
				LoginMessage login = new LoginMessage(first);
				boolean ok;
				synchronized (this) {
					ok = login.getAid().length() > 0 && login.getAid().equals(gdids.get(login.getGdid()));
				}
				session = new Session(socket, login.getGdid());
				session.send(new LoginPacket(ok ? 0 : 1));
				if (ok) {
					sessions.add(session);
					while (true) {
						BinMessage msg = BinMessage.readFrom(in);
						if (msg.getType() == HeartBeatMessage.TYPE) {
							session.send(new HeartBeatPacket(HEARTBEAT_SECONDS));
						} else if (msg.getType() == PushFeedBackMessage.TYPE) {
							feedbacks.add(new PushFeedBackMessage(msg).getMsgId());
						}
					}
				}
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			if (session != null)
				sessions.remove(session);
			close(socket);
		}
	}

	private int sendAll(Packet packet) {
		int sent = 0;
		for (Session s : sessions) {
			try {
				s.send(packet);
				sent++;
			} catch (IOException e) {
				close(s.socket);
			}
		}
		return sent;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private static class Session {
		final Socket socket;
		final String gdid;

		Session(Socket socket, String gdid) {
			this.socket = socket;
			this.gdid = gdid;
		}

		synchronized void send(Packet packet) throws IOException {
			packet.getBinMessage().writeTo(socket.getOutputStream());
		}
	}
}
