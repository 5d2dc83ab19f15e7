package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

import bookserver.BookServer;

/**
 * Starts the book server replacement once on a free loopback port and points the app at it.
 */
public class TestServer {
	private static BookServer server;

	public static synchronized BookServer start() throws Exception {
		// Starts once per JVM, but every call re-points the domains, which tests may have changed.
		if (server == null) {
			server = BookServer.start(0);
		}
		ApiPath.domain = server.url();
		ReaderApplication.domains.get(0).domain_name = server.url();
		return server;
	}
}
