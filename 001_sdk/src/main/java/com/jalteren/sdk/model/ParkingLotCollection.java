package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ParkingLotCollection extends JsonEntityBase
{
	@SerializedName("result")
	private List<ParkingLot> parkingLots;

	public List<ParkingLot> getParkingLots()
	{
		// Filters on every call and returns a new list, so edits to it do not change the stored
		// lots.
		return this.preFilter(this.parkingLots);
	}

	// Drops entries that came without an id.
	private List<ParkingLot> preFilter(List<ParkingLot> rawData)
	{
		List<ParkingLot> parkingLots = new LinkedList<ParkingLot>();

		for (ParkingLot parkingLot : rawData)
		{
			// Integer.MIN_VALUE is ParkingLot's initial id, left in place when the JSON had no
			// "Id".
			if (parkingLot.getId() == Integer.MIN_VALUE)
			{
				continue;
			}

			parkingLots.add(parkingLot);
		}

		return parkingLots;
	}

	/**
	 * Returns a string that represents the current {@link ParkingLotCollection} object
	 * @return A string that represents the current {@link ParkingLotCollection} object
	 */
	@Override
	public final String toString()
	{
		try
		{
			// Special values must be allowed because ParkingLot keeps NaN coordinates, which Gson
			// would otherwise refuse to write.
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		}
		catch (Exception ex)
		{
			// Serialization failures come back as text, so toString never throws.
			return String.format(
					"Failed to serialize %s to JSON. Reason: %s.",
					this.getClass().getSimpleName(), ex.toString());
		}
	}
}
