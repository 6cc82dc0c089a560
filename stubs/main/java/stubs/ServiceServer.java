/*
 * Stand-in for the route service (routes.example) and the bus stop service (busstops.example),
 * which can't be reached from here: one small HTTP server on a loopback port, answering from
 * stubs/vigo.txt and the current time. The app's URLs stay as written; the JVM's http.proxyHost and
 * http.proxyPort settings send them here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.VigoData.Line;
import stubs.VigoData.Spot;

public final class ServiceServer {
	static final double WALK_METRES_A_MINUTE = 80;
	static final double BUS_METRES_A_MINUTE = 300;
	static final double STOPS_RADIUS_METRES = 500;
	static final double LONGEST_WALK_METRES = 1500;

	private static HttpServer server;
	private static final Map<String, String> FILES = new ConcurrentHashMap<String, String>();

	private ServiceServer() {
	}

	/**
	 * Starts the server once, on the loopback port that http.proxyPort names. Each Robolectric
	 * sandbox loads its own copy of this class; a port already bound means one runs in this JVM.
	 */
	public static synchronized void start() throws IOException {
		if (server == null) {
			int port = Integer.getInteger("http.proxyPort");
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (BindException e) {
				return;
			}
			server.createContext("/", ServiceServer::handle);
			server.start();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.endsWith(".asmx")) {
				soap(exchange);
			} else if (path.startsWith("/gmaps/") && FILES.containsKey(path.substring(7))) {
				send(exchange, 200, "application/vnd.google-earth.kml+xml", FILES.get(path.substring(7)));
			} else if (exchange.getRequestURI().getRawQuery() != null) {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				String kml = RoutePlanner.plan(query);
				if (kml == null) {
					send(exchange, 404, "text/plain", "No route");
				} else {
					FILES.put(query.get("NombreArchivo"), kml);
					send(exchange, 200, "text/plain", "OK");
				}
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void soap(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()))
					.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
			Element call = firstElement(body.getFirstChild());
			Map<String, String> params = new HashMap<String, String>();
			for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
				params.put(p.getLocalName(), p.getTextContent().trim());
			}
			String method = call.getLocalName();
			answer = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
					+ answer(method, params) + "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.getMessage())
					+ "</faultstring></soap:Fault>";
		}
		send(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + answer
				+ "</soap:Body></soap:Envelope>");
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String answer(String method, Map<String, String> params) {
		switch (method) {
		case "GetWordList": {
			StringBuilder names = new StringBuilder();
			String prefix = VigoData.fold(required(params, "prefixText"));
			for (Spot place : VigoData.PLACES) {
				if (VigoData.fold(place.name).startsWith(prefix)) {
					names.append("<string>").append(escape(place.name)).append("</string>");
				}
			}
			return names.toString();
		}
		case "BuscarParadas": {
			double lat = Double.parseDouble(required(params, "Latitud"));
			double lng = Double.parseDouble(required(params, "Longitud"));
			List<Spot> near = new ArrayList<Spot>();
			for (Spot stop : VigoData.STOPS.values()) {
				if (stop.metresTo(lat, lng) <= STOPS_RADIUS_METRES) {
					near.add(stop);
				}
			}
			near.sort((a, b) -> Double.compare(a.metresTo(lat, lng), b.metresTo(lat, lng)));
			return escape(stops(near, lat, lng));
		}
		case "BuscarParadasIdParada": {
			Spot stop = VigoData.STOPS.get(String.valueOf(Integer.parseInt(required(params, "IdParada"))));
			return escape(stop == null ? stops(List.of(), 0, 0) : stops(List.of(stop), stop.latitude, stop.longitude));
		}
		case "EstimacionParadaCoordenadas": {
			Spot stop = stopAt(Double.parseDouble(required(params, "LatitudParada")),
					Double.parseDouble(required(params, "LongitudParada")));
			int now = LocalTime.now().toSecondOfDay() / 60;
			StringBuilder xml = new StringBuilder("<NewDataSet>");
			for (Line line : VigoData.LINES) {
				int index = line.stops.indexOf(stop);
				if (index >= 0) {
					int minutes = Math.floorMod(RoutePlanner.minutesFromStart(line.stops, 0, index) - now, line.headway);
					xml.append("<Estimaciones><Linea>").append(line.number).append("</Linea><Ruta>")
							.append(escape(line.route)).append("</Ruta><minutos>").append(minutes)
							.append("</minutos><metros>").append(Math.round(minutes * BUS_METRES_A_MINUTE))
							.append("</metros></Estimaciones>");
				}
			}
			return escape(xml.append("</NewDataSet>").toString());
		}
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/** The stop within 30 metres of the position. */
	private static Spot stopAt(double lat, double lng) {
		for (Spot stop : VigoData.STOPS.values()) {
			if (stop.metresTo(lat, lng) < 30) {
				return stop;
			}
		}
		throw new IllegalArgumentException("No bus stop at " + lat + "," + lng);
	}

	private static String stops(List<Spot> stops, double lat, double lng) {
		StringBuilder xml = new StringBuilder("<NewDataSet><Paradas>");
		for (Spot stop : stops) {
			xml.append("<Parada idparada=\"").append(stop.id).append("\" nombre=\"").append(escape(stop.name))
					.append("\" latitud=\"").append(stop.latitude).append("\" longitud=\"").append(stop.longitude)
					.append("\" distancia=\"").append(Math.round(stop.metresTo(lat, lng))).append("\"/>");
		}
		return xml.append("</Paradas></NewDataSet>").toString();
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Missing " + name);
		}
		return value;
	}

	static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
