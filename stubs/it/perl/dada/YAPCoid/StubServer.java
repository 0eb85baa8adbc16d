/*
 * Stand-in for the web site that publishes conferences.yml: a small static file
 * server on loopback (JDK's com.sun.net.httpserver) that serves the files of one
 * folder by their path, and answers 404 for any other path.
 */
package it.perl.dada.YAPCoid;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {
	private final HttpServer server;

	/** Serves the files below root on a free port of 127.0.0.1. */
	public StubServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File f = new File(root, exchange.getRequestURI().getPath());
			boolean found = f.isFile();
			byte[] body = found ? Files.readAllBytes(f.toPath()) : "not found\n".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The URL under which the file at path is served. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void stop() {
		server.stop(0);
	}
}
