/*
 * Tests HttpApiClient and ApiClient against two servers: the shared book server and a second
 * loopback HttpServer whose status and body each test sets before calling. domains() replaces the
 * application's domain list so failover can be traced. The tests show that a bad status or an I/O
 * error moves the client to the next domain. They also show that a body that is not the JSON
 * envelope gives null, and how raw text keeps or drops line breaks. Query building and multipart
 * upload are checked too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrotia.bookv4.common.ReaderApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class HttpApiClientTest {
	private BookServer server;
	private HttpServer other;
	private String otherUrl;
	private int status;
	private String body;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Port 0 lets the system choose a free port, which is then read back for otherUrl.
		other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler reads status and body when each request arrives, so a test can change them
		// between calls.
		other.createContext("/", ex -> {
			byte[] out = body.getBytes("UTF-8");
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		other.start();
		otherUrl = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		other.stop(0);
	}

	private static void domains(String... urls) {
		ReaderApplication.domains.clear();
		for (String url : urls) {
			ReaderApplication.Domain domain = new ReaderApplication.Domain();
			domain.domain_name = url;
			ReaderApplication.domains.add(domain);
		}
		// ApiPath.domain and domainIndex must be reset along with the list, because failover moves
		// both, as the checks after each call show.
		ApiPath.domain = urls[0];
		ReaderApplication.domainIndex = 0;
	}

	@Test
	public void queryBuildingAppendsParametersAsGiven() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("b", 2);
		params.put("c", null);
		// Parameters keep the map's order, a null value is written as the text "null", and a URL
		// that already has a query gets "&" instead of "?".
		assertEquals("a?b=2&c=null", HttpApiClient.appendQueryParams("a", params));
		assertEquals("a?x=1&b=2&c=null", HttpApiClient.appendQueryParams("a?x=1", params));
	}

	@Test
	public void aFailedStatusMovesToTheNextDomain() throws Exception {
		// The first domain answers 500, so the request moves to the book server, and
		// ApiPath.domain stays on that working domain afterwards.
		status = 500;
		body = "";
		domains(otherUrl, server.url());
		ApiResponse res = HttpApiClient.getJson(ApiPath.CATALOG, Collections.<String, Object>singletonMap("book_id", 103), true, false);
		assertTrue(res.Success);
		assertTrue(res.Content.contains("第二章 夏蝉"));
		assertEquals(server.url(), ApiPath.domain);

		domains(otherUrl, server.url());
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ggid", "h1");
		form.put("book_id", 102);
		form.put("type", "all");
		form.put("doudou", 2);
		// The book server's "unpaid" reply is returned as a failure. domainIndex ends at 2 here,
		// one past the last of the two domains.
		ApiResponse unpaid = HttpApiClient.postForm(ApiPath.PURCHASE, form, null, false);
		assertFalse(unpaid.Success);
		assertTrue(unpaid.ErrorMsg.startsWith("unpaid"));
		assertEquals(2, ReaderApplication.domainIndex);
	}

	@Test
	public void anIoErrorRetriesOnTheNextDomain() throws Exception {
		// Binding and then closing a socket yields a loopback port that refuses connections.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String dead = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		domains(dead, server.url());
		ApiResponse res = HttpApiClient.getJson(ApiPath.CATALOG, Collections.<String, Object>singletonMap("book_id", 101), false, false);
		assertTrue(res.Content.contains("第三章 归来"));

		// With only the dead domain listed, there is nothing to fall back to, and ApiClient.get
		// returns null.
		domains(dead);
		assertNull(ApiClient.get(ApiPath.CATALOG, ApiClient.newParams(), false, null));
	}

	@Test
	public void bodiesThatAreNotTheEnvelopeGiveNullAndRawTextKeepsItsLines() throws Exception {
		status = 200;
		domains(otherUrl);
		// A 200 status with an HTML body gives null from both getJson and postFormWithRetry. An
		// empty body gives null from ApiClient.get.
		body = "<html>busy</html>";
		assertNull(HttpApiClient.getJson("x", new LinkedHashMap<String, Object>(), false, false));
		assertNull(HttpApiClient.postFormWithRetry("x", null, null, true, false));
		body = "";
		assertNull(ApiClient.get("x", new LinkedHashMap<String, Object>(), false, null));

		// The last flag keeps line breaks: true adds "\n" after each line (line1\nline2\n), while
		// false joins them (line1line2).
		body = "line1\nline2";
		assertEquals("line1\nline2\n", HttpApiClient.getJsonWithRetry("x", new LinkedHashMap<String, Object>(), false, false, true).Content);
		assertEquals("line1line2", HttpApiClient.getJsonWithRetry("x", new LinkedHashMap<String, Object>(), false, false, false).Content);

		body = "{\"Success\":true,\"Content\":\"\\u4e66\",\"ErrorMsg\":\"\"}";
		assertEquals("书", HttpApiClient.getJson("x", new LinkedHashMap<String, Object>(), true, false).Content);
	}

	@Test
	public void uploadsFilesAsMultipartParts() throws Exception {
		domains(server.url());
		File text = File.createTempFile("upload", ".txt");
		FileStorage.write(text.getParent(), text.getName(), "x", false);
		// The third argument maps part names to files, so book_id is sent as a file part of a
		// multipart form.
		ApiResponse res = HttpApiClient.postForm(ApiPath.ADD_FAVORITE.replace("add", "delete"),
				Collections.<String, Object>singletonMap("ggid", "h2"),
				Collections.singletonMap("book_id", text), false);
		assertTrue(res.Success);
	}
}
