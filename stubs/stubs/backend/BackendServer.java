/*
 * Stand-in for the app's backend: the fixed https://….example hosts that the Manager/ request
 * managers and Manager/Importer/ importers call. Not the real backend: an HTTPS server on this
 * machine (127.0.0.1:443) that answers every request from a data folder or from answers a test
 * puts in, and 404 where it has none. stubs/hosts sends the app's host names here, and
 * stubs/stubs.p12 is its TLS key (the client's trust store as well).
 *
 * Lookup rule, for a request to https://HOST/PATH?QUERY (the host from the Host header):
 *   1. the exact answer: key PATH?QUERY with the query parameters sorted by name (stable; a
 *      request without a query has the key PATH);
 *   2. else the path-level answer: key PATH, which answers that path whatever the query.
 * Answers put in with Put(host, pathAndQuery, ...) come first, then files of the data folder:
 * DATA/HOST/PATH for the key PATH, DATA/HOST/PATH@SORTEDQUERY for PATH?SORTEDQUERY ('@' in
 * place of '?', a '/' inside the query as %2F). Example: the request
 *   https://mobile.products.example/DE/Handler/MobileProductSearch.ashx?searchType=2&isin=X&searchVersion=2
 * is answered by DATA/mobile.products.example/DE/Handler/MobileProductSearch.ashx@isin=X&searchType=2&searchVersion=2,
 * else by DATA/mobile.products.example/DE/Handler/MobileProductSearch.ashx.
 * A file's bytes are sent as they are (200, Content-Type told from the first byte: JSON, HTML,
 * PNG, else plain text, UTF-8).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer
{
	public static final int PORT = 443;

	private final Path _dataDir;
	private final Map<String, Answer> _answers = new ConcurrentHashMap<>();
	private final List<String> _requests = new CopyOnWriteArrayList<>();
	private HttpsServer _server;
	private ExecutorService _executor;

	private static class Answer
	{
		final int Status;
		final byte[] Body;

		Answer(int status, byte[] body)
		{
			Status = status;
			Body = body;
		}
	}

	/**
	 * A server that answers only what is put in with Put.
	 */
	public BackendServer()
	{
		this(null);
	}

	/**
	 * A server that answers from the files under dataDir (one folder per host), and from Put.
	 */
	public BackendServer(Path dataDir)
	{
		_dataDir = dataDir;
	}

	/**
	 * Answers host + pathAndQuery (e.g. "/DE/Handler/NewsProvider.ashx?page=0") with 200 and body.
	 * Without a query the answer serves that path whatever the query.
	 */
	public void Put(String host, String pathAndQuery, String body)
	{
		Put(host, pathAndQuery, 200, body);
	}

	public void Put(String host, String pathAndQuery, int status, String body)
	{
		_answers.put(host.toLowerCase() + Key(pathAndQuery), new Answer(status, body.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The requests received so far, each as host + path and query as sent, e.g.
	 * "www.mobile-data.example/DE/Handler/SettingsText.ashx".
	 */
	public List<String> GetRequests()
	{
		return Collections.unmodifiableList(_requests);
	}

	public void Start() throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubs123").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/stubs.p12")))
		{
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

		_server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.product-data.example"), PORT), 0);
		_server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		_executor = Executors.newCachedThreadPool(runnable ->
		{
			Thread thread = new Thread(runnable, "BackendServer");
			thread.setDaemon(true);
			return thread;
		});
		_server.setExecutor(_executor);
		_server.createContext("/", this::Handle);
		_server.start();
	}

	public void Stop()
	{
		if (_server != null)
		{
			_server.stop(0);
			_executor.shutdownNow();
			_server = null;
		}
	}

	private void Handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String pathAndQuery = exchange.getRequestURI().getRawPath();
			if (exchange.getRequestURI().getRawQuery() != null)
			{
				pathAndQuery += "?" + exchange.getRequestURI().getRawQuery();
			}
			_requests.add(host + pathAndQuery);

			String key = Key(pathAndQuery);
			String path = key.contains("?") ? key.substring(0, key.indexOf('?')) : key;
			Answer answer = Find(host, key);
			if (answer == null && !path.equals(key))
			{
				answer = Find(host, path);
			}
			if (answer == null)
			{
				answer = new Answer(404, "Not found".getBytes(StandardCharsets.UTF_8));
			}

			exchange.getResponseHeaders().set("Content-Type", ContentType(answer.Body));
			exchange.getResponseHeaders().set("Cache-Control", "no-cache");
			exchange.sendResponseHeaders(answer.Status, answer.Body.length == 0 ? -1 : answer.Body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(answer.Body);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private Answer Find(String host, String key) throws IOException
	{
		Answer answer = _answers.get(host + key);
		if (answer == null && _dataDir != null && !host.isEmpty())
		{
			Path hostDir = _dataDir.resolve(host).normalize();
			Path file = hostDir.resolve(key.substring(1).replace('?', '@')).normalize();
			if (file.startsWith(hostDir) && Files.isRegularFile(file))
			{
				answer = new Answer(200, Files.readAllBytes(file));
			}
		}
		return answer;
	}

	/**
	 * The lookup key of a path and query: the path, then '?' and the query parameters sorted by
	 * name (a '/' in the query as %2F); empty parameters are dropped.
	 */
	public static String Key(String pathAndQuery)
	{
		int queryStart = pathAndQuery.indexOf('?');
		if (queryStart < 0)
		{
			return pathAndQuery;
		}
		List<String> parameters = new ArrayList<>(Arrays.asList(pathAndQuery.substring(queryStart + 1).split("&")));
		parameters.removeIf(String::isEmpty);
		parameters.sort((a, b) -> a.split("=", 2)[0].compareTo(b.split("=", 2)[0]));
		String path = pathAndQuery.substring(0, queryStart);
		return parameters.isEmpty() ? path : path + "?" + String.join("&", parameters).replace("/", "%2F");
	}

	private static String ContentType(byte[] body)
	{
		int first = 0;
		while (first < body.length && Character.isWhitespace(body[first]))
		{
			first++;
		}
		if (first == body.length)
		{
			return "text/plain; charset=utf-8";
		}
		switch (body[first])
		{
		case '{':
		case '[':
			return "application/json; charset=utf-8";
		case '<':
			return "text/html; charset=utf-8";
		case (byte) 0x89:
			return "image/png";
		default:
			return "text/plain; charset=utf-8";
		}
	}

	/**
	 * Runs the server alone on a data folder (default stubs/data) until killed, with
	 * -Djdk.net.hosts.file=stubs/hosts (it listens where that file puts the backend's names), to
	 * try it with curl: keytool -exportcert -rfc -alias backend -keystore stubs/stubs.p12 -storepass stubs123
	 * > /tmp/stubs.pem, then curl --resolve HOST:443:127.0.0.1 --cacert /tmp/stubs.pem https://HOST/PATH
	 */
	public static void main(String[] args) throws Exception
	{
		BackendServer server = new BackendServer(Paths.get(args.length > 0 ? args[0] : "stubs/data"));
		server.Start();
		System.out.println("Backend stand-in on https://127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}
}
