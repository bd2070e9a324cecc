package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the notice service (api.notice-service.example and cn-admin.notice-service.example),
 * for tests and tries on this machine; JDK only. Point an app at it with the HTTP proxy setting
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT: it answers for both hosts, by path.
 *
 * GET /apimob/getSdkNocice?product_id=P&notice_type=T answers {"code":0,"message":"ok","data":...} with the
 * data stored in DATA/P_T.json, or code 1 and a message when there is no such file. Any other path serves
 * DATA/images/PATH, or 404.
 *
 * Run: java stubs/NoticeServer.java [port, 8080] [data folder, stubs/data]
 */
public class NoticeServer {
	public static HttpServer start(int port, final File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			int status = 200;
			byte[] body;
			if (uri.getPath().equals("/apimob/getSdkNocice")) {
				Map<String, String> query = new HashMap<>();
				for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				File notices = new File(data, query.get("product_id") + "_" + query.get("notice_type") + ".json");
				String answer = notices.isFile()
						? "{\"code\":0,\"message\":\"ok\",\"data\":" + new String(Files.readAllBytes(notices.toPath()), StandardCharsets.UTF_8) + "}"
						: "{\"code\":1,\"message\":\"no notice for this product and type\"}";
				body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			} else {
				File file = new File(new File(data, "images"), uri.getPath());
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		start(port, data);
		System.out.println("notice service stand-in on 127.0.0.1:" + port + ", data " + data.getAbsolutePath());
	}
}
