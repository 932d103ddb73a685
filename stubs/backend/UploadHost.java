/*
 * Part of the stub backend (stubs/backend): Qiniu's upload host, on a port of its own whose address is
 * the system property xiaoqu.upload (XQ.qiNiuUpHost). The Qiniu SDK counts an upload as done only when
 * the answer carries a header spelt exactly "X-Reqid", which the JDK's HttpServer can't send (it writes
 * "X-reqid"), so this small listener reads the SDK's form upload itself and answers it through
 * AccountApi.upload, with the backend's Store (the files are served back by /files/<key>).
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

class UploadHost {

	static void start(StubBackend b) {
		final ServerSocket server;
		try {
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("xiaoqu.upload", "http://127.0.0.1:" + server.getLocalPort());
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					// each upload on its own, so one left unfinished holds up no other
					Thread one = new Thread(() -> {
						try (Socket c = s) {
							c.setSoTimeout(30000);
							answer(b, c);
						} catch (Exception e) {
							// one bad request; the others go on
						}
					}, "upload");
					one.setDaemon(true);
					one.start();
				} catch (IOException e) {
					// no connection this time; wait for the next
				}
			}
		}, "upload-host");
		t.setDaemon(true);
		t.start();
	}

	private static void answer(StubBackend b, Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		Map<String, String> headers = new HashMap<>();
		// Any method and path is taken as a form upload, while Qiniu's host takes uploads only by
		// POST.
		readLine(in); // POST / HTTP/1.1
		for (String line; !(line = readLine(in)).isEmpty();) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		// Only Content-Length bodies are read, so a chunked body, which the real host accepts,
		// reads as empty here.
		byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		StubBackend.Request r = new StubBackend.Request();
		Multipart.parse(body, headers.get("content-type"), r);
		Map<String, Object> answer;
		synchronized (b) {
			r.store = b.store();
			answer = AccountApi.upload(r);
		}
		byte[] json = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		// Every error gets 400 here, while Qiniu answers with codes of its own, such as 401 for a
		// bad token.
		String status = answer.containsKey("error") ? "400 Bad Request" : "200 OK";
		out.write(("HTTP/1.1 " + status + "\r\nX-Reqid: " + Long.toHexString(System.nanoTime()) + "\r\nContent-Type: application/json\r\nContent-Length: "
				+ json.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(json);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
