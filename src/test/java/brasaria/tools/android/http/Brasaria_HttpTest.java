/*
 * Checks the SDK's HTTP clients against small socket servers in the same JVM: plain GET and POST
 * with redirects, writing a download to a file with progress and resume, TLS calls that must check
 * both the certificate and the host name, and the helper that picks TLS or plain by the address.
 * Each server speaks HTTP/1.0 and closes after one answer. Servers are listed so the @After method
 * can close them, which also ends their threads.
 */
package brasaria.tools.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasaria.android.pay.gw.chargtype.Brasaria_SSLClientProxy_ex;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_HttpTest {
	/**
	 * Password for both the generated keystore and its key.
	 */
	private static final String PASS = "changeit";
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	/**
	 * Text put before the answer of the echo, /part and /full routes; the resume test fills it.
	 */
	private String page = "";

	/**
	 * A server on another thread: /moved is sent to /echo, /pay holds a quoted weixin:// link, /part
	 * and /full answer the page as a part and as a whole, any other path gets back its request
	 * (head and body) after the page field.
	 */
	private String server(ServerSocket socket) throws Exception {
		// With no socket given, a plain one on a free loopback port; tls() passes in its own
		// server socket instead.
		final ServerSocket server = socket == null ? new ServerSocket(0, 50, InetAddress.getLoopbackAddress()) : socket;
		servers.add(server);
		final String base = "127.0.0.1:" + server.getLocalPort();
		new Thread() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
						String head = "", line;
						int length = 0;
						// Reads header lines up to the blank line; Content-Length, when sent,
						// sizes the body.
						while ((line = in.readLine()).length() > 0) {
							head += line + "\n";
							length = line.startsWith("Content-Length: ") ? Integer.parseInt(line.substring(16)) : length;
						}
						char[] body = new char[length];
						// read may return fewer chars than asked, so it loops until length chars
						// are in.
						for (int n = 0; n < length; n += in.read(body, n, length - n)) {
						}
						// Routes by the request line only; the echo branch returns the head and
						// body so tests can check what the client sent.
						String reply = head.startsWith("GET /moved ") ? "302 Found\r\nLocation: http://" + base + "/echo\r\n\r\n"
								: head.startsWith("GET /pay ") ? "200 OK\r\n\r\nvar url = \"weixin://wxpay/bizpayurl?pr=x1\";"
								: head.startsWith("GET /part ") ? "206 Partial Content\r\nAccept-Ranges: bytes\r\n\r\n" + page
								: head.startsWith("GET /full ") ? "200 OK\r\nAccept-Ranges: bytes\r\n\r\n" + page
								: "200 OK\r\n\r\n" + page + head + new String(body);
						// No Content-Length is sent, so closing the socket marks the end of the
						// body.
						s.getOutputStream().write(("HTTP/1.0 " + reply).getBytes("UTF-8"));
						s.close();
					} catch (Exception e) {
						// a refused handshake, or the server closed
					}
				}
			}
		}.start();
		return base;
	}

	@After
	public void closeServers() throws Exception {
		for (ServerSocket s : servers) {
			s.close();
		}
		// Trust store settings from tls() must not carry over into other tests.
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	private static String call(String url, String post) throws Exception {
		Brasaria_ClientProxy proxy = new Brasaria_ClientProxy();
		proxy.update(url);
		if (post != null) {
			// Setting a post value turns the call into a POST, as the echo shows.
			proxy.setPostValue(post.getBytes());
		}
		return new String(proxy.call());
	}

	@Test
	public void clientProxyGetsPostsAndFollowsRedirects() throws Exception {
		String http = "http://" + server(null);
		// The echo of a GET shows the request line, the Host header and a Content-Length of 0.
		assertEquals("GET /echo?a=1 HTTP/1.0\nHost: " + http.substring(7) + "\nContent-Length: 0\n", call(http + "/echo?a=1", null));
		// a=1&b=2 is 7 bytes, so Content-Length: 7 comes before the body.
		assertTrue(call(http + "/echo", "a=1&b=2").matches("POST /echo (?s).*Content-Length: 7\na=1&b=2"));
		// /moved answers 302 to /echo; the proxy follows it and the echo shows the second request.
		assertTrue(call(http + "/moved", null).startsWith("GET /echo "));
	}

	@Test
	public void clientProxyWritesFileWithProgressAndResumes() throws Exception {
		// 400 × 10 characters gives a 4000-byte page.
		for (int i = 0; i < 400; i++) {
			page += "0123456789";
		}
		String http = "http://" + server(null);
		File file = File.createTempFile("download", ".bin");
		// The file starts with old content that the first download must replace.
		Files.write(file.toPath(), "old".getBytes());
		final List<Integer> progress = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Progress messages carry what 7 and the bytes so far in arg1; any other message
				// is recorded as -1.
				progress.add(msg.what == 7 ? msg.arg1 : -1);
			}
		};
		Brasaria_ClientProxy proxy = new Brasaria_ClientProxy();
		proxy.update(http + "/all");
		// /all falls to the echo route, status 200 with no Accept-Ranges; the file then starts
		// with the page, so the old bytes are gone.
		assertTrue(proxy.call(file, handler, 7));
		int size = (int) file.length();
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith(page + "GET /all "));
		proxy.update(http + "/part");
		// A 206 answer is appended, growing the file by exactly the 4000 page bytes.
		assertTrue(proxy.call(file, handler, 7));
		assertEquals(size + 4000, file.length());
		shadowOf(Looper.getMainLooper()).idle();
		// Progress counts the whole file, earlier part included: it starts below size, reaches
		// size at the end of the first download and ends at size + 4000.
		assertTrue(progress.toString(), progress.get(0) < size && progress.contains(size));
		assertEquals(size + 4000, (int) progress.get(progress.size() - 1));
		// a whole answer from a server that takes ranges replaces the file
		proxy.update(http + "/full");
		assertTrue(proxy.call(file, handler, 7));
		assertEquals(page, new String(Files.readAllBytes(file.toPath())));
		file.delete();
	}

	/** A TLS server with a new self-signed certificate for 127.0.0.1; when trusted, its store is the JVM's trust store. */
	private String tls(String name, boolean trusted) throws Exception {
		File keys = File.createTempFile(name, ".p12");
		// Deleted so keytool creates the store itself, since it does not accept an empty existing
		// file.
		keys.delete();
		keys.deleteOnExit();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", name,
				"-keyalg", "EC", "-dname", "CN=" + name, "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keys.getPath(), "-storepass", PASS).inheritIO().start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), PASS.toCharArray());
		if (trusted) {
			// Points the JVM's trust store settings at this keystore.
			System.setProperty("javax.net.ssl.trustStore", keys.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		}
		// as Android's platform does: the host must be one of the certificate's subject alternative names
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String host, SSLSession session) {
				try {
					// Each entry of getSubjectAlternativeNames is a type and value pair, and the
					// value at index 1 must equal the host.
					for (List<?> san : ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames()) {
						if (host.equals(san.get(1))) {
							return true;
						}
					}
				} catch (Exception e) {
				}
				// Any error while reading the names, such as none being present, also rejects.
				return false;
			}
		});
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// The server side only needs its key; null trust managers and random take the defaults.
		context.init(kmf.getKeyManagers(), null, null);
		return "https://" + server(context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress()));
	}

	private static String callTls(String url) throws Exception {
		Brasaria_SSLClientProxy_ex proxy = new Brasaria_SSLClientProxy_ex();
		proxy.update(url);
		return proxy.call();
	}

	@Test
	public void sslClientProxyTrustsOnlyVerifiedServers() throws Exception {
		String stranger = tls("stranger", false);
		String https = tls("trusted", true);
		// A non-ASCII query comes back intact in the request line.
		assertTrue(callTls(https + "/echo?a=名").startsWith("GET /echo?a=名 HTTP/1.0\n"));
		// From the /pay page the proxy returns just the link between the quotes.
		assertEquals("weixin://wxpay/bizpayurl?pr=x1", callTls(https + "/pay"));
		for (String url : new String[] {https.replace("127.0.0.1", "localhost"), stranger}) {
			try {
				callTls(url + "/echo");
				fail("accepted " + url);
			} catch (SSLException e) {
				// an unverified host or an untrusted certificate
			}
		}
	}

	@Test
	public void goHttpSendsHttpsThroughTlsAndHttpInPlain() throws Exception {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("X-Sdk", "1");
		Brasaria_Go_Http go = new Brasaria_Go_Http(RuntimeEnvironment.getApplication());
		// With the flags true, false the params go as the query of a GET over TLS, and the extra
		// header is sent.
		String got = go.Get_HttpString(tls("trusted", true) + "/echo", "a=1", true, false, headers, 0);
		assertTrue(got, got.matches("GET /echo\\?a=1 (?s).*X-Sdk: 1\n.*"));
		// With the flags false, true over plain http they go as a POST body, here with 5000 as the
		// last argument.
		got = go.Get_HttpString("http://" + server(null) + "/echo", "jsonStr=x", false, true, headers, 5000);
		assertTrue(got, got.matches("POST /echo (?s).*X-Sdk: 1\n.*jsonStr=x"));
	}
}
