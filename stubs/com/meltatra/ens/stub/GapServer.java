/*
 * Stand-in for the GAP event notification server, which cannot be had here: it answers subs, publ
 * and logo, and sends each published event to the sessions subscribed to its reference.
 */
package com.meltatra.ens.stub;

import com.meltatra.ens.gap.GapMsg;
import com.meltatra.ens.gap.GapReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GapServer extends Thread {

	ServerSocket _socket;
	AtomicLong _lastID = new AtomicLong();
	Map<String, Map<OutputStream, String>> _subscribers = new ConcurrentHashMap<>();

	public GapServer(int port) throws IOException {
		_socket = new ServerSocket(port);
		start();
	}

	public int getPort() {
		return _socket.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				Socket socket = _socket.accept();
				new Thread(() -> serve(socket)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			GapReader reader = new GapReader(in, null, null);
			OutputStream out = s.getOutputStream();
			String sessID = "" + _lastID.incrementAndGet();
			send(out, "GAP Service Ready\r\n", new byte[0]);
			GapMsg request = new GapMsg(reader.readLine());
			String command = "";
			String reply = sessID;
			while (true) {
				send(out, GapMsg.getVersion() + " " + sessID + " -" + request.getTxnID() + " 0 " + reply + "\r\n", new byte[0]);
				if (command.equals("logo")) {
					break;
				}
				request = new GapMsg(reader.readLine());
				byte[] payload = new byte[request.getLen()];
				in.readFully(payload);
				String[] parts = request.getAddress().split("\\|");
				command = (parts.length > 1) ? parts[1] : "";
				reply = "AOK";
				if (command.equals("subs")) {
					_subscribers.computeIfAbsent(parts[0], k -> new ConcurrentHashMap<>()).put(out, sessID);
				} else if (command.equals("publ")) {
					publish(parts[0], payload);
				} else if (!command.equals("logo")) {
					reply = "ERR";
				}
			}
		} catch (IOException e) {
		}
	}

	void publish(String eventRef, byte[] payload) {
		Map<OutputStream, String> sessions = _subscribers.getOrDefault(eventRef.split("\\?")[0], new HashMap<>());
		for (OutputStream out : sessions.keySet()) {
			try {
				send(out, GapMsg.getVersion() + " " + sessions.get(out) + " " + _lastID.incrementAndGet() + " "
						+ payload.length + " " + eventRef + "\r\n", payload);
			} catch (IOException e) {
				sessions.remove(out);
			}
		}
	}

	static void send(OutputStream out, String header, byte[] payload) throws IOException {
		synchronized (out) {
			out.write(header.getBytes());
			out.write(payload);
		}
	}

	public static void main(String[] args) throws IOException {
		new GapServer(args.length > 0 ? Integer.parseInt(args[0]) : 7997);
	}
}
