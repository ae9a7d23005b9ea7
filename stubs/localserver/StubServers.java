/*
 * Starts the local stand-in servers for a run (see the README) and keeps them up until the
 * process is stopped: the content gateway on 127.0.0.1:80 and :443.
 */
package localserver;

public class StubServers {
	public static void main(String[] args) throws Exception {
		GatewayServer gateway = GatewayServer.start();
		System.out.println("stub servers up: gateway on 127.0.0.1:80 and :443");
		Runtime.getRuntime().addShutdownHook(new Thread(gateway::stop));
		Thread.currentThread().join();
	}
}
