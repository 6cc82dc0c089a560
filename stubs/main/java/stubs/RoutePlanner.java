/*
 * Stand-in for the route service's planner: walk, bus, walk between the stops nearest to each end
 * on one line of stubs/vigo.txt, written as the KML the app reads.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.VigoData.Line;
import stubs.VigoData.Spot;

final class RoutePlanner {

	private RoutePlanner() {
	}

	/** Metres the bus rides from stop index from to stop index to. */
	private static double metresAlong(List<Spot> stops, int from, int to) {
		double metres = 0;
		for (int k = from; k < to; k++) {
			metres += stops.get(k).metresTo(stops.get(k + 1).latitude, stops.get(k + 1).longitude);
		}
		return metres;
	}

	/** Minutes the bus takes from stop index from to stop index to. */
	static int minutesFromStart(List<Spot> stops, int from, int to) {
		return (int) Math.round(metresAlong(stops, from, to) / ServiceServer.BUS_METRES_A_MINUTE);
	}

	/** The KML of the quickest trip, or null when no line serves both ends within a walk. */
	static String plan(Map<String, String> query) {
		String[] from = query.get("CoordenadasOrigen").split(",");
		String[] to = query.get("Coordenadasdestino").split(",");
		double lat0 = Double.parseDouble(from[0]), lng0 = Double.parseDouble(from[1]);
		double lat1 = Double.parseDouble(to[0]), lng1 = Double.parseDouble(to[1]);

		Line bestLine = null;
		List<Spot> direction = null;
		int board = 0, alight = 0;
		double bestMinutes = Double.MAX_VALUE;
		for (Line line : VigoData.LINES) {
			List<Spot> stops = new ArrayList<Spot>(line.stops);
			int a = VigoData.nearest(stops, lat0, lng0), b = VigoData.nearest(stops, lat1, lng1);
			if (a > b) {
				Collections.reverse(stops);
				a = stops.size() - 1 - a;
				b = stops.size() - 1 - b;
			}
			double walk1 = stops.get(a).metresTo(lat0, lng0), walk2 = stops.get(b).metresTo(lat1, lng1);
			double minutes = (walk1 + walk2) / ServiceServer.WALK_METRES_A_MINUTE + minutesFromStart(stops, a, b);
			if (a < b && walk1 <= ServiceServer.LONGEST_WALK_METRES && walk2 <= ServiceServer.LONGEST_WALK_METRES
					&& minutes < bestMinutes) {
				bestLine = line;
				direction = stops;
				board = a;
				alight = b;
				bestMinutes = minutes;
			}
		}
		if (bestLine == null) {
			return null;
		}
		List<Spot> ridden = direction.subList(board, alight + 1);
		Spot boardStop = direction.get(board), alightStop = direction.get(alight);
		// Buses leave the first stop of each direction every headway minutes from midnight.
		int offset = minutesFromStart(direction, 0, board);
		int ride = minutesFromStart(direction, board, alight);
		int walk1 = (int) Math.ceil(boardStop.metresTo(lat0, lng0) / ServiceServer.WALK_METRES_A_MINUTE);
		int walk2 = (int) Math.ceil(alightStop.metresTo(lat1, lng1) / ServiceServer.WALK_METRES_A_MINUTE);

		String[] hour = query.get("Hora").split(":");
		int time = Integer.parseInt(hour[0]) * 60 + Integer.parseInt(hour[1]);
		int busLeaves;
		if ("llegada".equals(query.get("TipoHora"))) {
			int latest = time - walk2 - ride;
			busLeaves = latest - Math.floorMod(latest - offset, bestLine.headway);
		} else {
			int atStop = time + walk1;
			busLeaves = atStop + Math.floorMod(offset - atStop, bestLine.headway);
		}
		int busArrives = busLeaves + ride;

		String source = name(query.get("DireccionO")), destination = name(query.get("DireccionD"));
		StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://earth.google.com/kml/2.2\"><Document>\n");
		point(kml, "Origen", source, lat0, lng0);
		step(kml, "Andar", busLeaves - walk1, busLeaves, source, boardStop.name, boardStop.metresTo(lat0, lng0),
				"FF757575", new double[] { lat0, lng0, boardStop.latitude, boardStop.longitude });
		double[] path = new double[ridden.size() * 2];
		for (int k = 0; k < ridden.size(); k++) {
			Spot stop = ridden.get(k);
			point(kml, stop.name, stop.id, stop.latitude, stop.longitude);
			path[2 * k] = stop.latitude;
			path[2 * k + 1] = stop.longitude;
		}
		step(kml, bestLine.number, busLeaves, busArrives, boardStop.name, alightStop.name,
				metresAlong(direction, board, alight), bestLine.colour, path);
		step(kml, "Andar", busArrives, busArrives + walk2, alightStop.name, destination, alightStop.metresTo(lat1, lng1),
				"FF757575", new double[] { alightStop.latitude, alightStop.longitude, lat1, lng1 });
		point(kml, "Destino", destination, lat1, lng1);
		kml.append("<Placemark><name>Ruta</name><LineString><coordinates>\n").append(lngLat(lat0, lng0))
				.append(lngLat(lat1, lng1)).append("</coordinates></LineString></Placemark>\n");
		return kml.append("</Document></kml>\n").toString();
	}

	/** The address the app sent: words joined by '+', the same name twice becomes one. */
	private static String name(String sent) {
		String text = sent == null ? "" : sent.replace('+', ' ');
		int comma = text.lastIndexOf(',');
		return comma > 0 && text.substring(0, comma).equals(text.substring(comma + 1)) ? text.substring(0, comma) : text;
	}

	private static String lngLat(double lat, double lng) {
		return lng + "," + lat + ",0\n";
	}

	private static void point(StringBuilder kml, String name, String description, double lat, double lng) {
		kml.append("<Placemark><name>").append(ServiceServer.escape(name)).append("</name><description>")
				.append(ServiceServer.escape(description)).append("</description><type>busstop</type>")
				.append("<Point><coordinates>").append(lngLat(lat, lng).trim()).append("</coordinates></Point></Placemark>\n");
	}

	private static void step(StringBuilder kml, String name, int start, int end, String from, String to, double metres,
			String colour, double[] path) {
		kml.append("<Placemark><name>").append(ServiceServer.escape(name)).append("</name><type>route</type><details>")
				.append("<starttime>").append(clock(start)).append("</starttime><endtime>").append(clock(end))
				.append("</endtime><from>").append(ServiceServer.escape(from)).append("</from><to>")
				.append(ServiceServer.escape(to)).append("</to><distance>").append(Math.round(metres))
				.append("</distance></details><Style><LineStyle><color>").append(colour)
				.append("</color><width>5</width></LineStyle></Style><LineString><coordinates>\n");
		for (int k = 0; k < path.length; k += 2) {
			kml.append(lngLat(path[k], path[k + 1]));
		}
		kml.append("</coordinates></LineString></Placemark>\n");
	}

	private static String clock(int minutes) {
		int m = Math.floorMod(minutes, 24 * 60);
		return String.format("%02d:%02d", m / 60, m % 60);
	}
}
