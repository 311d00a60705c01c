/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One session with the push server (stubs.push.PushServer, whose comment gives the protocol).
 * Every request is a form POST through HttpProvider, its answer read through MyLineReader: the
 * answer to "create" stays open as the push stream, read on a thread of its own; each control
 * request (subscribe, unsubscribe, destroy) gets a one-line answer on a connection of its own, so
 * no request waits for the stream or for a listener.
 */
class ServerManager
{
	private static final Logger _logger = Logger.getLogger("com.soldanor.ls_client.session");

	private final ConnectionInfo _info;
	private final MyServerListener _listener;
	private final Map<Integer, TableManager> _tables = new HashMap<Integer, TableManager>();
	private String _sessionId;
	private MyLineReader _stream;
	private Thread _reader;
	private int _lastTable = 0;
	private boolean _closed = false;

	ServerManager(ConnectionInfo info, MyServerListener listener)
	{
		_info = info;
		_listener = listener;
	}

	/**
	 * Opens the session; blocks until the server has answered.
	 */
	void connect() throws PushConnException, PushServerException, PushUserException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "create");
		params.put("adapter", _info.adapter);
		String answer;
		try
		{
			_stream = new MyLineReader(new HttpProvider(_info.pushServerUrl).doPost(params, false));
			answer = _stream.readLine();
		}
		catch (IOException e)
		{
			closeStream();
			throw new PushConnException("Cannot reach " + _info.pushServerUrl + ": " + e);
		}
		if (answer == null || !answer.startsWith("OK "))
		{
			closeStream();
			throw new PushServerException("Session refused: " + answer);
		}
		_sessionId = answer.substring(3);
	}

	/**
	 * Starts reading the push stream.
	 */
	synchronized void start()
	{
		_reader = new Thread("Push stream " + _sessionId)
		{
			public void run()
			{
				readStream();
			}
		};
		_reader.setDaemon(true);
		_reader.start();
	}

	private void readStream()
	{
		_listener.onOpened();
		try
		{
			String line;
			while ((line = _stream.readLine()) != null && !line.equals("END"))
			{
				if (line.startsWith("U|"))
				{
					dispatch(line.split("\\|", -1));
				}
			}
		}
		catch (IOException e)
		{
			_logger.log(Level.FINE, "Push stream broken", e);
		}
		closeStream();
		boolean dropped;
		synchronized (this)
		{
			dropped = !_closed;
		}
		if (dropped)
		{
			_listener.onDropped();
		}
	}

	/**
	 * A row "U|table|itemPos|value1|...|valueN" goes to its table, if that is still attached.
	 */
	private void dispatch(String[] parts)
	{
		TableManager table;
		synchronized (this)
		{
			table = _tables.get(Integer.valueOf(parts[1]));
		}
		if (table != null)
		{
			String[] values = new String[parts.length - 3];
			for (int i = 0; i < values.length; i++)
			{
				String value = parts[i + 3];
				values[i] = value.equals("#") ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
			}
			table.update(Integer.parseInt(parts[2]), values);
		}
	}

	/**
	 * Detaches all tables and returns them; the server is told on a thread of its own, so closing
	 * never waits for the network.
	 */
	TableManager[] close()
	{
		TableManager[] left;
		boolean reading;
		synchronized (this)
		{
			if (_closed)
			{
				return new TableManager[0];
			}
			_closed = true;
			left = _tables.values().toArray(new TableManager[0]);
			_tables.clear();
			reading = _reader != null;
		}
		if (!reading)
		{
			closeStream();
		}
		Thread closer = new Thread("Push session close")
		{
			public void run()
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("op", "destroy");
				try
				{
					control(params);
				}
				catch (Exception e)
				{
					_logger.log(Level.FINE, "Session not destroyed", e);
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
		return left;
	}

	/**
	 * Always waits for the server's answer; the table is attached first so that its first values
	 * find it.
	 */
	SubscribedTableKey subscrTable(TableManager table, boolean wait) throws PhaseException, PushConnException, PushServerException
	{
		int id;
		synchronized (this)
		{
			checkOpen();
			id = ++_lastTable;
			_tables.put(id, table);
		}
		SimpleTableInfo info = table.getInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "add");
		params.put("table", String.valueOf(id));
		params.put("mode", info.getMode());
		params.put("items", info.getItems());
		params.put("schema", info.getSchema());
		params.put("adapter", info.getDataAdapter());
		params.put("snapshot", String.valueOf(info.getSnapshot()));
		try
		{
			control(params);
		}
		catch (PushConnException | PushServerException e)
		{
			synchronized (this)
			{
				_tables.remove(id);
			}
			throw e;
		}
		return new SubscribedTableKey(id);
	}

	SubscribedTableKey[] subscrItems(VirtualTableManager table, boolean wait) throws PhaseException, PushConnException, PushServerException
	{
		return new SubscribedTableKey[] { subscrTable(table, wait) };
	}

	/**
	 * Returns, for each key, the table it detached, or null where the key was not attached.
	 */
	synchronized TableManager[] detachTables(SubscribedTableKey[] keys)
	{
		TableManager[] found = new TableManager[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			found[i] = _tables.remove(keys[i].getKeyValue());
		}
		return found;
	}

	/**
	 * Detaches the tables if still attached and tells the server; always waits for its answer.
	 */
	void unsubscrTables(SubscribedTableKey[] keys, boolean wait) throws PhaseException, PushConnException, PushServerException
	{
		StringBuilder ids = new StringBuilder();
		synchronized (this)
		{
			checkOpen();
			for (SubscribedTableKey key : keys)
			{
				_tables.remove(key.getKeyValue());
				ids.append(ids.length() > 0 ? "," : "").append(key.getKeyValue());
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "delete");
		params.put("tables", ids.toString());
		control(params);
	}

	/**
	 * Messages go to the server as requests "msg"; the stand-in server has no message adapter and
	 * refuses them.
	 */
	void sendMessage(String message) throws PhaseException, PushConnException, PushServerException
	{
		sendMessageRequest("message", message);
	}

	int sendMessage(MessageManager message, boolean autoBatch) throws PhaseException, SubscrException, PushConnException, PushServerException, PushUserException
	{
		sendMessage(message, message.getProg());
		return message.getProg();
	}

	void sendMessage(MessageManager message, int prog) throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException
	{
		sendMessageRequest("prog", String.valueOf(prog));
	}

	private void sendMessageRequest(String name, String value) throws PhaseException, PushConnException, PushServerException
	{
		synchronized (this)
		{
			checkOpen();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "msg");
		params.put(name, value);
		control(params);
	}

	/**
	 * The stand-in server applies no constraints.
	 */
	synchronized void changeConstraints(ConnectionConstraints constraints) throws PhaseException
	{
		checkOpen();
	}

	/**
	 * Each request is a POST of its own, so there is nothing to batch in the members below.
	 */
	synchronized void batchRequests(int limit) throws PhaseException
	{
		checkOpen();
	}

	void unbatchRequest()
	{
	}

	void closeBatch()
	{
	}

	void closeMessageBatch()
	{
	}

	synchronized void batchMessageRequests(int limit) throws PhaseException
	{
		checkOpen();
	}

	private void checkOpen() throws PhaseException
	{
		if (_closed)
		{
			throw new PhaseException("Session closed");
		}
	}

	/**
	 * Sends one control request of this session and reads its one-line answer, "OK" or
	 * "ERROR text".
	 */
	private void control(HashMap<String, String> params) throws PushConnException, PushServerException
	{
		params.put("session", _sessionId);
		String answer;
		try
		{
			MyLineReader reader = new MyLineReader(new HttpProvider(_info.pushServerUrl).doPost(params, false));
			try
			{
				answer = reader.readLine();
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			throw new PushConnException("Request " + params.get("op") + " failed: " + e);
		}
		if (!"OK".equals(answer))
		{
			throw new PushServerException("Request " + params.get("op") + " refused: " + answer);
		}
	}

	private void closeStream()
	{
		try
		{
			if (_stream != null)
			{
				_stream.close();
			}
		}
		catch (IOException e)
		{
			_logger.log(Level.FINE, "Closing the push stream", e);
		}
	}
}
