/*
 * Stand-in for the quote push server the app streams from (QuoteStreamHelper points it at
 * http://push.quotes.example, port 80; stubs/hosts sends that name to this machine). Not the real
 * server, written from the app's streaming code: an HTTP server that keeps each session's
 * subscriptions and pushes to the session every update published to it with Publish(item, fields)
 * for an item it subscribed, and nothing else. An item keeps its last value of each field (MERGE).
 *
 * Protocol (client: com.soldanor.ls_client.ServerManager). Every request is a POST to "/" with a
 * form body (name=URL-encoded value, joined by '&'):
 *   op=create&adapter=SET  opens a session. The answer stays open as its push stream, one line
 *       each: "OK <session>", then "U|<table>|<itemPos>|<value1>|...|<valueN>" for each update of
 *       an item, every field of the table's schema in order (URL-encoded, "#" for a field never
 *       published), "PROBE" after a second without updates, "END" when the session is destroyed.
 *   op=add&session=S&table=N&mode=MERGE&items=A B&schema=f1 f2&adapter=DA&snapshot=true|false
 *       subscribes table N (items and fields split at runs of blanks, item positions from 1);
 *       with snapshot=true the items' current values are pushed at once.
 *   op=delete&session=S&tables=1,2  unsubscribes tables.   op=destroy&session=S  ends the session.
 *   Each of these answers one line: "OK" or "ERROR <text>".
 */
package stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PushServer
{
	public static final int PORT = 80;

	private final int _port;
	/**
	 * Last published value of each field of each item.
	 */
	private final Map<String, Map<String, String>> _items = new HashMap<String, Map<String, String>>();
	private final Map<String, Session> _sessions = new HashMap<String, Session>();
	private HttpServer _server;
	private ExecutorService _executor;

	private record Table(String[] items, String[] fields)
	{
	}

	private static class Session
	{
		final BlockingQueue<String> Lines = new LinkedBlockingQueue<String>();
		final Map<Integer, Table> Tables = new HashMap<Integer, Table>();
	}

	public PushServer()
	{
		this(PORT);
	}

	public PushServer(int port)
	{
		_port = port;
	}

	public void Start() throws IOException
	{
		_executor = Executors.newCachedThreadPool(runnable ->
		{
			Thread thread = new Thread(runnable, "PushServer");
			thread.setDaemon(true);
			return thread;
		});
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("push.quotes.example"), _port), 0);
		_server.createContext("/", this::Handle);
		_server.setExecutor(_executor);
		_server.start();
	}

	/**
	 * Closes every session's stream at once, as a server going down does.
	 */
	public void Stop()
	{
		_server.stop(0);
		_executor.shutdownNow();
	}

	/**
	 * Takes new values of some fields of an item and pushes the item to every table that holds it.
	 */
	public synchronized void Publish(String item, Map<String, String> fields)
	{
		Map<String, String> values = _items.computeIfAbsent(item, key -> new HashMap<String, String>());
		values.putAll(fields);
		for (Session session : _sessions.values())
		{
			for (Map.Entry<Integer, Table> table : session.Tables.entrySet())
			{
				Push(session, table.getKey(), table.getValue(), item);
			}
		}
	}

	private void Push(Session session, int tableId, Table table, String item)
	{
		Map<String, String> values = _items.get(item);
		for (int pos = 0; values != null && pos < table.items().length; pos++)
		{
			if (table.items()[pos].equals(item))
			{
				StringBuilder line = new StringBuilder("U|" + tableId + "|" + (pos + 1));
				for (String field : table.fields())
				{
					String value = values.get(field);
					line.append('|').append(value == null ? "#" : URLEncoder.encode(value, StandardCharsets.UTF_8));
				}
				session.Lines.add(line.toString());
			}
		}
	}

	private void Handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("[&\r\n]+"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
			{
				params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		if ("create".equals(params.get("op")))
		{
			Stream(exchange);
			return;
		}
		try
		{
			byte[] answer = (Control(params) + "\r\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
		}
		finally
		{
			exchange.close();
		}
	}

	private synchronized String Control(Map<String, String> params)
	{
		Session session = _sessions.get(params.get("session"));
		String op = params.get("op");
		if (session == null)
		{
			return "ERROR unknown session";
		}
		if ("add".equals(op))
		{
			int tableId = Integer.parseInt(params.get("table"));
			Table table = new Table(Split(params.get("items")), Split(params.get("schema")));
			session.Tables.put(tableId, table);
			if ("true".equals(params.get("snapshot")))
			{
				for (String item : new LinkedHashSet<String>(Arrays.asList(table.items())))
				{
					Push(session, tableId, table, item);
				}
			}
			return "OK";
		}
		if ("delete".equals(op))
		{
			for (String tableId : Split(params.get("tables").replace(',', ' ')))
			{
				session.Tables.remove(Integer.valueOf(tableId));
			}
			return "OK";
		}
		if ("destroy".equals(op))
		{
			_sessions.remove(params.get("session"));
			session.Lines.add("END");
			return "OK";
		}
		return "ERROR unknown request " + op;
	}

	private static String[] Split(String list)
	{
		return list == null || list.isBlank() ? new String[0] : list.trim().split("\\s+");
	}

	/**
	 * Answers a create request with the new session's push stream, until the session ends or the
	 * client goes away.
	 */
	private void Stream(HttpExchange exchange) throws IOException
	{
		String id = UUID.randomUUID().toString();
		Session session = new Session();
		synchronized (this)
		{
			_sessions.put(id, session);
		}
		try
		{
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			String line = "OK " + id;
			while (true)
			{
				out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				if (line.equals("END"))
				{
					break;
				}
				line = session.Lines.poll(1, TimeUnit.SECONDS);
				if (line == null)
				{
					line = "PROBE";
				}
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			synchronized (this)
			{
				_sessions.remove(id);
			}
			exchange.close();
		}
	}
}
