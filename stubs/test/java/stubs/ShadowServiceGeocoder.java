/*
 * Stand-in for the device's geocoding service, which Robolectric's own Geocoder shadow leaves
 * empty: answers from the places of stubs/vigo.txt.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.VigoData.Spot;

@Implements(Geocoder.class)
public class ShadowServiceGeocoder {

	/** The places whose name holds the text before the first comma. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		for (Spot place : VigoData.placesNamed(locationName.split(",")[0])) {
			if (addresses.size() < maxResults) {
				addresses.add(address(place));
			}
		}
		return addresses;
	}

	/** The nearest place. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		addresses.add(address(VigoData.nearestPlace(latitude, longitude)));
		return addresses;
	}

	private static Address address(Spot place) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, place.name + ", Vigo");
		address.setThoroughfare(place.name);
		address.setFeatureName(place.name);
		address.setLocality("Vigo");
		address.setLatitude(place.latitude);
		address.setLongitude(place.longitude);
		return address;
	}
}
