/*
 * Stand-in data for the route, stop and geocoding services this app calls: reads the made-up
 * places, stops and lines of stubs/vigo.txt.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VigoData {

	/** A named position: a place or a bus stop. */
	public static class Spot {
		public final String id;
		public final String name;
		public final double latitude;
		public final double longitude;

		Spot(String id, String name, double latitude, double longitude) {
			this.id = id;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double metresTo(double lat, double lng) {
			return VigoData.metres(latitude, longitude, lat, lng);
		}
	}

	/** A bus line: its stops in order and the minutes between two of its buses. */
	public static class Line {
		public final String number;
		public final String route;
		public final String colour;
		public final int headway;
		public final List<Spot> stops = new ArrayList<Spot>();

		Line(String number, String route, String colour, int headway) {
			this.number = number;
			this.route = route;
			this.colour = colour;
			this.headway = headway;
		}
	}

	public static final List<Spot> PLACES = new ArrayList<Spot>();
	public static final Map<String, Spot> STOPS = new LinkedHashMap<String, Spot>();
	public static final List<Line> LINES = new ArrayList<Line>();

	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				VigoData.class.getResourceAsStream("/stubs/vigo.txt"), StandardCharsets.UTF_8))) {
			for (String row; (row = in.readLine()) != null;) {
				String[] f = row.split("\\|");
				if (row.startsWith("place|")) {
					PLACES.add(new Spot(null, f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
				} else if (row.startsWith("stop|")) {
					STOPS.put(f[1], new Spot(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
				} else if (row.startsWith("line|")) {
					Line line = new Line(f[1], f[2], f[3], Integer.parseInt(f[4]));
					for (String id : f[5].split(" ")) {
						line.stops.add(STOPS.get(id));
					}
					LINES.add(line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private VigoData() {
	}

	/** Distance in metres on an equirectangular approximation, enough inside one city. */
	public static double metres(double lat1, double lng1, double lat2, double lng2) {
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	/** Lower case without accents, for matching typed names. */
	public static String fold(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	/** The places whose name holds the text, ignoring case and accents. */
	public static List<Spot> placesNamed(String text) {
		List<Spot> found = new ArrayList<Spot>();
		String key = fold(text);
		for (Spot place : PLACES) {
			if (key.length() > 0 && fold(place.name).contains(key)) {
				found.add(place);
			}
		}
		return found;
	}

	/** Index of the spot nearest to the point; the first of equals. */
	static int nearest(List<Spot> spots, double lat, double lng) {
		int best = 0;
		for (int k = 1; k < spots.size(); k++) {
			if (spots.get(k).metresTo(lat, lng) < spots.get(best).metresTo(lat, lng)) {
				best = k;
			}
		}
		return best;
	}

	public static Spot nearestPlace(double lat, double lng) {
		return PLACES.get(nearest(PLACES, lat, lng));
	}
}
