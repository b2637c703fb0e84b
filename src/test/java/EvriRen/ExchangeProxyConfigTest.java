/*
 * Drives ExchangeProxyConfig against loopback sockets: a direct connect, a CONNECT tunnel through
 * a small proxy thread, and the unchecked errors from its setters, getSetting and connect. The
 * host is set as "host:port" before connect() opens the socket. begin and commit run while
 * connected, and close or disconnect ends the connection.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ExchangeProxyConfigTest {

	@Test
	void connectsToALocalServer() throws Exception {
		// Port 0 with a backlog of 1 on loopback gives a free local port that accepts one pending
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ExchangeProxyConfig config = new ExchangeProxyConfig();
			assertEquals("60", config.getTimeout());
			config.setHost("localhost:" + server.getLocalPort());
			config.setTimeout(5);
			config.connect();
			try (Socket accepted = server.accept()) {
				assertTrue(config.isConnected());
				config.begin();
				config.commit();
				config.close();
				assertFalse(config.isConnected());
				// A read of -1 on the server side shows close() really shut the client socket.
				assertEquals(-1, accepted.getInputStream().read());
			}
		}
	}

	@Test
	void connectsThroughAnHttpTunnel() throws Exception {
		try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final Vector<String> request = new Vector<String>();
			// This thread plays the proxy. It collects request header lines up to the blank line,
			// takes host:port from the CONNECT line and opens and closes a socket to that target.
			// It then answers 200 and waits until the client disconnects. Exceptions are added to
			// the captured lines, so they show in the assertion message.
			Thread t = new Thread(() -> {
				try (Socket s = proxy.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					for (String line = in.readLine(); line.length() > 0; line = in.readLine())
						request.add(line);
					String[] hostPort = request.get(0).split(" ")[1].split(":");
					// This connection is what lets target.accept() in the main thread return
					// instead of blocking.
					new Socket(hostPort[0], Integer.parseInt(hostPort[1])).close();
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
					out.flush();
					// Blocks until config.disconnect() closes the tunnel, keeping the proxy socket
					// open while the client is connected.
					in.read();
				} catch (Exception e) {
					request.add(e.toString());
				}
			});
			t.start();
			ExchangeProxyConfig config = new ExchangeProxyConfig();
			config.setProxyTypeName("tunnel");
			config.setProxyServer("localhost");
			config.setProxyPort(proxy.getLocalPort());
			config.setProxyUser("pu");
			config.setProxyPassword("pw");
			assertTrue(config.isUseProxy());
			config.setHost("localhost:" + target.getLocalPort());
			config.connect();
			target.accept().close();
			config.disconnect();
			t.join(5000);
			assertEquals("CONNECT localhost:" + target.getLocalPort() + " HTTP/1.1", request.get(0));
			// The captured headers must include a Proxy-Authorization Basic line built from the
			// proxy user and password set above.
			assertTrue(request.contains("Proxy-Authorization: Basic cHU6cHc="), request.toString());
		}
	}

	@Test
	void settingsErrorsAreUnchecked() throws Exception {
		ExchangeProxyConfig config = new ExchangeProxyConfig();
		config.setProxyTypeName("Socks5");
		// Type names are matched without regard to case and stored upper-case; "Socks5" maps to
		// type number 3.
		assertEquals(3, config.getProxyType());
		assertEquals("SOCKS5", config.getProxyTypeName());
		// "HTTP" is not one of the accepted enum names, and the rejection comes as an unchecked
		// exception with that exact message.
		UncheckedProtocolException e = assertThrows(UncheckedProtocolException.class, () -> config.setProxyTypeName("HTTP"));
		assertEquals("The Enum string value 'HTTP' is invalid.", e.getMessage());
		config.setFirewallType("socks4");
		assertEquals("SOCKS4", config.getSetting("FirewallType"));
		assertThrows(UncheckedProtocolException.class, () -> config.getSetting("Nothing"));
		// The socket is closed when this block ends, so nothing listens on the port given to
		// setHost, and connect fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			config.setHost("localhost:" + closed.getLocalPort());
		}
		config.setProxyTypeName("none");
		assertThrows(UncheckedProtocolException.class, config::connect);
		assertFalse(config.isConnected());
	}
}
