/*
 * Turns a list of locations into a compact string and back by writing, for each point, the change
 * in latitude, longitude (both in millionths of a degree) and time from the previous point as
 * variable-length groups of printable characters. encode and decode start from zero and keep the
 * same order of latitude, longitude, then time, so a string decodes only when read from its start
 * in full. An empty list gives an empty string and the reverse.
 */
package com.jalteren.sdk.utils;

import android.location.Location;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * utility class that encodes list of location points to a string and decodes
 * it back
 * 
 */
public class RouteCodec {
	private static final double E6_MULTIPLIER = 1e6; 
	private static final double E_6_MULTIPLIER = 1e-6; 
	
	/**
	 * encode list of Location points to a string
	 * 
	 * @param locationsList
	 *            list of points
	 * @returns encoded string
	 */
	public String encode(List<Location> locationsList) {
		// Starting from zero makes the first point's delta its absolute value.
		long lastLat = 0;
		long lastLng = 0;
		long lastTime = 0;
		StringBuffer buff = new StringBuffer();
		
		for (Location location : locationsList) {
			// Rounding to whole millionths means decoded coordinates keep six decimal places at
			// most.
			long newLat = Math.round(location.getLatitude() * E6_MULTIPLIER);
			long newLon = Math.round(location.getLongitude() * E6_MULTIPLIER);
			long newTime = location.getTime();
			long diffLat = newLat - lastLat;
			long diffLon = newLon - lastLng;
			long diffTime = newTime - lastTime;
			encode(diffLat, buff);
			encode(diffLon, buff);
			encode(diffTime, buff);
			lastLat = newLat;
			lastLng = newLon;
			lastTime = newTime;
		}
		
		return buff.toString();
	}

	/**
	 * decode encoded string to list of points
	 * 
	 * @param encodedData
	 *            encoded string
	 * @returns list of points
	 */
	public List<Location> decode(String encodedData) {
		List<Location> locationsList = new ArrayList<Location>();
		int len = encodedData.length();
		int index = 0;
		long lat = 0;
		long lng = 0;
		long time = 0;
		
		while (index < len) {
			// Starting at 1 and subtracting 1 from each character lets a continuation chunk (value
			// 31 plus its bits) carry its 0x20 flag into the next chunk's position; e.g.
			// characters 103 and 64 decode to 40.
			long result = 1;
			int shift = 0;
			long b;
			do {
				b = encodedData.charAt(index++) - CHAR_OFFSET - 1;
				result += b << shift;
				shift += SHIFT_5;
				
			} while (b >= 0x1f);
			// Undoes the sign folding: an odd result is negative, e.g. 5 gives ~2 = -3.
			lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			result = 1;
			shift = 0;
			do {
				// A string that ends partway through a point makes charAt throw.
				b = encodedData.charAt(index++) - CHAR_OFFSET - 1;
				result += b << shift;
				shift += SHIFT_5;
				
			} while (b >= 0x1f);
			lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			result = 1;
			shift = 0;
			do {
				b = encodedData.charAt(index++) - CHAR_OFFSET - 1;
				result += b << shift;
				shift += SHIFT_5;
				
			} while (b >= 0x1f);
			time += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			Location p = new Location("codec"); //$NON-NLS-1$
			// BigDecimal rounding to six places removes the floating-point noise from multiplying
			// by 1e-6.
			p.setLatitude(BigDecimal.valueOf(lat * E_6_MULTIPLIER).setScale(ROUNDING_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue());
			p.setLongitude(BigDecimal.valueOf(lng * E_6_MULTIPLIER).setScale(ROUNDING_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue());
			p.setTime(time);
			locationsList.add(p);
		}
		
		return locationsList;
	}

	private static final int ROUNDING_SCALE = 6;
	private static final int CHAR_OFFSET = 63;
	private static final int SHIFT_5 = 5; 
	private static final int FIVE_BIT_MASK = 0x1F; 

	private void encode(long diff, StringBuffer buff) {
		// Folds the sign into the lowest bit so small negatives stay short: -3 becomes ~(-6) = 5,
		// and 5 becomes 10.
		diff = (diff < 0) ? ~(diff << 1) : (diff << 1);
		
		// Emits low 5-bit chunks first, flagged with 0x20 while more follow; with the offset 63,
		// every character stays between 63 and 126.
		while (diff >= 0x20) {
			int curr = (int) ((0x20 | (diff & FIVE_BIT_MASK)) + CHAR_OFFSET); 
			buff.append(Character.toChars(curr));
			diff >>= SHIFT_5;
		}
		
		int end = (int) (diff + CHAR_OFFSET); 
		buff.append(Character.toChars(end));
	}
}
