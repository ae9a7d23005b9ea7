/*
 * Starts the local stand-in servers for a run (see the README) and keeps them up until the
 * process is stopped: the content gateway on 127.0.0.1:80 and :443, and the push server on
 * :4728 with its gateway port. A line "push <msgId> <json>" on standard input sends that push
 * message to the logged-in clients.
 */
package localserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class StubServers {
	public static void main(String[] args) throws Exception {
		GatewayServer gateway = GatewayServer.start();
		PushServer push = PushServer.start(gateway);
		System.out.println("stub servers up: gateway on 127.0.0.1:80 and :443, push on :" + PushServer.CONNECT_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			push.stop();
			gateway.stop();
		}));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.trim().split(" ", 3);
			if (parts.length == 3 && parts[0].equals("push")) {
				System.out.println("sent to " + push.sendPush(parts[1], parts[2]) + " client(s)");
			}
		}
		Thread.currentThread().join();
	}
}
