package com.jalteren.sdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Gson model of one parking lot. Fields the JSON omits keep their initial values, so
 * Integer.MIN_VALUE and NaN below mean "not supplied" rather than real data.
 */
public class ParkingLot
{
	/** Unique parking lot ID. */
	@SerializedName("Id")
	private int id = Integer.MIN_VALUE;

	/** Name of parking lot */
	@SerializedName("Name")
	private String name;

	/** The center latitude of the parking lot (if SDK supports multi-poly) */
	@SerializedName("latitude")
	private double latitude = Double.NaN;

	/** The center longitude of the parking lot (if SDK supports multi-poly) */
	@SerializedName("longitude")
	private double longitude = Double.NaN;

	/** The StaticContent value indicates static properties of a parking, such as geometry, name, available parking types and prices. */
	@SerializedName("StaticContent")
	private StaticContent staticContent;

	/** The DynamicContent value indicates properties of a parking lot that might change over time, such as parking availability and pricing might change over time. */
	@SerializedName("DynamicContent")
	private DynamicContent dynamicContent;

	/**
	 * Gets the unique parking lot Id.
	 * @return The parking lot Id.
	 */
	public final int getId()
	{
		// Integer.MIN_VALUE when the response had no "Id". ParkingLotCollection drops such lots,
		// so lots it returns always carry a real id.
		return this.id;
	}

	/**
	 * Gets the parking lot name.
	 * @return The parking lot name.
	 */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * Gets the center latitude of the parking lot (if SDK supports multi-poly).
	 * @return The geo point latitude.
	 */
	public final double getLatitude()
	{
		return this.latitude;
	}

	/**
	 * Gets the center longitude of the parking lot (if SDK supports multi-poly).
	 * @return The geo point longitude.
	 */
	public final double getLongitude()
	{
		return this.longitude;
	}

	/**
	 * Indicates the center point location of the parking lot on the map.
	 * @return The center geo point.
	 */
	public final GeoPoint getGeoPoint()
	{
		// Either coordinate still NaN means the center was not supplied, so no point is built.
		if (Double.isNaN(this.latitude) || Double.isNaN(this.longitude))
		{
			return null;
		}

		return new GeoPoint(this.latitude, this.longitude);
	}

	/**
	 * Gets distance from the passed location. If the user is set to metric units, the
	 * distance in meter is retuned, else distance in miles is returned.
	 * @param from The GeoPoint object specifying the "from" point of origin.
	 * @return Distance from the passed location to the center of the parking lot.
	 */
	public double getDistance(GeoPoint from)
	{
		// "from" must not be null. The result is in meters for the metric setting and in miles
		// otherwise, so callers must check the same setting to label it. For example, 1.5 km
		// returns 1500 in metric, or about 0.93 miles otherwise.
		double km = GeoUtils.distanceKM(
				from.getLatitude(), from.getLongitude(), this.latitude, this.getLongitude());
		if (UserPreferences.getSettingUnits() == UserPreferences.Unit.METERS)
		{
			// Kilometers to meters, for example 0.25 km becomes 250.
			return km * 1000;
		}
		else
		{
			return GeoUtils.kmToMI(km);
		}
	}

	/**
	 * Gets the parking's static content. It indicates static properties of a parking, such as geometry,
	 * name, available parking types and prices.
	 * @return The StaticContent value.
	 */
	public final StaticContent getStaticContent()
	{
		return this.staticContent;
	}

	/**
	 * Gets the parking's dynamic content. It indicates properties of a parking lot that might change over time,
	 * such as parking availability and pricing might change over time.
	 * @return The DynamicContent value.
	 */
	public final DynamicContent getDynamicContent()
	{
		return this.dynamicContent;
	}

	/** Indicates static properties of a parking, such as geometry, name, available parking types and prices. */
	public static final class StaticContent
	{
		/** The GeoJSON geometry; could be either a MultiPolygon or a Point geometry. */
		@SerializedName("Geometry")
		private String geometry;

		/** The ParkingInformationType value indicates basic parking information such as name, website, address, local phone number and a complete list of photos. */
		@SerializedName("ParkingInfo")
		private Information information;

		/** The ParkingSpecificationType value indicates information on capacity and parking types such as parking structure, underground, roadside and so on. */
		@SerializedName("ParkingSpecification")
		private Specification specification;

		/** The OpeningHourType value indicates data on parking hours and maximum stay duration. The type of demand can be either for entry or exit. */
		@SerializedName("OpeningHours")
		private OpeningHours openingHours;

		/** The PaymentMethodType value indicates the allowed payment methods. */
		@SerializedName("PaymentMethods")
		private PaymentMethods paymentMethods;

		/** Pricing of a parking facility. */
		@SerializedName("PricingPayments")
		private List<PricingPayment> pricing;

		/**
		 * Gets the GeoJSON geometry; could be either a MultiPolygon or a Point geometry.
		 * @return The geometry.
		 */
		public final String getGeometry()
		{
			return this.geometry;
		}

		/**
		 * Gets the parking information such as name, website, address, local phone number and a complete list of photos.
		 * @return The information.
		 */
		public final Information getInformation()
		{
			return this.information;
		}

		/**
		 * Gets parking capacity and parking types such as parking structure, underground, roadside and so on.
		 * @return The specification.
		 */
		public final Specification getSpecification()
		{
			return this.specification;
		}

		/**
		 * Gets parking hours and maximum stay duration.
		 * @return The opening hours.
		 */
		public final OpeningHours getOpeningHours()
		{
			return this.openingHours;
		}

		/**
		 * Gets supported payment methods.
		 * @return The payment methods.
		 */
		public final PaymentMethods getPaymentMethods()
		{
			return this.paymentMethods;
		}

		/**
		 * Gets pricing of the parking facility.
		 * @return The pricing.
		 */
		public final List<PricingPayment> getPricingPayment()
		{
			return this.pricing;
		}
	}

	/** Indicates basic parking information such as name, website, address, local phone number and a complete list of photos. */
	public static final class Information
	{
		/** The ParkingNameType value indicates the local name provided by the parking lot owner/operator. */
		@SerializedName("name")
		private String name;

		/** The LocationType value describes the parking location. */
		@SerializedName("address")
		private Address address;

		/** The parking lot operators. */
		@SerializedName("operator")
		private List<String> operators;

		/** The PhotoType value indicates a photo of a parking lot. */
		@SerializedName("photo")
		private List<Photo> photos;

		/**
		 * Gets the local name provided by the parking lot owner/operator.
		 * @return The name.
		 */
		public final String getName()
		{
			return this.name;
		}

		/**
		 * Gets the geographic address of the parking.
		 * @return The address.
		 */
		public final Address getAddress()
		{
			return this.address;
		}

		/**
		 * Gets parking lot operators.
		 * @return The list of operators.
		 */
		public final List<String> getOperators()
		{
			return this.operators;
		}

		/**
		 * Gets list of photos for the parking.
		 * @return The photo list.
		 */
		public final List<Photo> getPhotos()
		{
			return this.photos;
		}
	}

	/** Parking address. */
	public static final class Address
	{
		/** The Street attribute represents the name of a thoroughfare. */
		@SerializedName("street")
		private String street;

		/** The City attribute represents a municipality name. */
		@SerializedName("city")
		private String city;

		/** The State attribute represents a country subdivision. */
		@SerializedName("state")
		private String state;

		/** The ZipCode attribute represents a postal code. */
		@SerializedName("zipCode")
		private String zipCode;

		/** The Country attribute represents a country name. */
		@SerializedName("country")
		private String country;

		/** The PhoneNumber element indicates a phone number. */
		@SerializedName("phoneNumber")
		private String phoneNumber;

		/**
		 * Gets the name of a thoroughfare.
		 * @return The street.
		 */
		public final String getStreet()
		{
			return this.street;
		}

		/**
		 * Gets the municipality name.
		 * @return The city.
		 */
		public final String getCity()
		{
			return this.city;
		}

		/**
		 * Gets the country subdivision.
		 * @return The state.
		 */
		public final String getState()
		{
			return this.state;
		}

		/**
		 * Gets the postal code.
		 * @return The zipCode.
		 */
		public final String getZipCode()
		{
			return this.zipCode;
		}

		/**
		 * Gets the country name.
		 * @return The country.
		 */
		public final String getCountry()
		{
			return this.country;
		}

		/**
		 * Gets the phone number.
		 * @return The phone number.
		 */
		public final String getPhoneNumber()
		{
			return this.phoneNumber;
		}
	}

	/**
	 * Attribute indicates the MIME type of the image.
	 * Attribute src indicates the location from where the image can be downloaded.
	 */
	public static final class Photo
	{
		@SerializedName("mimeType")
		private String mimeType;
		@SerializedName("src")
		private String src;

		/**
		 * Gets the MIME type of the image.
		 * @return The MIME type of the image.
		 */
		public final String getMimeType()
		{
			return this.mimeType;
		}

		/**
		 * Gets the source location from where the image can be downloaded.
		 * @return The source location.
		 */
		public final String getSource()
		{
			return this.src;
		}
	}

	/** Parking type specifies available parking categories in parking lots. */
	public enum ParkingType
	{
		/** Unknown type */
		UNKNOWN(0),
		/** Special type */
		SPECIAL(1),
		/** Open space type */
		OPEN_SPACE(2),
		/** Multi story type */
		MULTISTORY(3),
		/** Underground type */
		UNDERGROUND(4),
		/** Covered type */
		COVERED(5),
		/** Nested type */
		NESTED(6),
		/** Field type */
		FIELD(7),
		/** Roadside type */
		ROADSIDE(8),
		/** Drop of with valet type */
		DROP_OFF_WITH_VALET(9),
		/** Drop of mechanical type */
		DROP_OFF_MECHANICAL(10),
		/** Highway type */
		HIGHWAY(11),
		/** Park and ride type */
		PARK_AND_RIDE(12),
		/** Carpool type */
		CARPOOL(13),
		/** Campground type */
		CAMPGROUND(14),
		/** Parking zone type */
		PARKING_ZONE(15),
		/** Downtown type */
		DOWNTOWN(16),
		/** Temporary type */
		TEMPORARY(17),
		/** Kiss and ride type */
		KISS_AND_RIDE(18);

		private final int value;

		/**
		 * Initializes new instance of the {@link ParkingType} enum
		 * @param value The value associated with the enumeration
		 */
		private ParkingType(int value)
		{
			this.value = value;
		}

		/**
		 * Get the value associated with the enumeration
		 * @return The value associated with the enumeration
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Get the instance of the {@link ParkingType} enum by the numeric value
		 * @param value The numeric value associated with the enum that needs to be instantiated
		 * @return The instance of the {@link ParkingType} enum by the numeric value
		 */
		public static final ParkingType fromValue(int value)
		{
			// Lookup is by the stored value, not by ordinal, so constants may be reordered as long
			// as each value stays unique. Any value not listed, including the Integer.MIN_VALUE
			// default, maps to UNKNOWN.
			for (ParkingType category : ParkingType.values())
			{
				if (category.getValue() == value)
				{
					return category;
				}
			}

			// An explicit 0 and an unmatched code both end here, so callers cannot tell them
			// apart.
			return ParkingType.UNKNOWN;
		}
	}

	/** Indicates information on capacity and parking types such as parking structure, underground, roadside and so on. */
	public static final class Specification
	{
		/** The GateInformationType value indicates basic information about traffic lanes. */
		@SerializedName("gateInfo")
		private List<GateInformation> gateInfo;

		/** The ParkingType value indicates available parking categories. */
		@SerializedName("type")
		private int type = Integer.MIN_VALUE;

		/** The capacity of a parking lot. */
		@SerializedName("capacity")
		private int capacity = Integer.MIN_VALUE;

		/**
		 * Gets helpful information about traffic lanes.
		 * @return The traffic lanes information.
		 */
		public final List<GateInformation> getGateInformation()
		{
			return this.gateInfo;
		}

		/**
		 * Gets type of parking.
		 * @return The type of parking.
		 */
		public final ParkingType getType()
		{
			// The raw code defaults to Integer.MIN_VALUE, so a missing "type" reads as UNKNOWN,
			// not as a failure.
			return ParkingType.fromValue(this.type);
		}

		/**
		 * Gets parking facility's capacity.
		 * @return The parking facility capacity.
		 */
		public final int getCapacity()
		{
			// Integer.MIN_VALUE when "capacity" was not supplied. Check for it before using the
			// value in arithmetic or display.
			return this.capacity;
		}
	}

	/** GateType specifies the available gate types. */
	public enum GateType
	{
		/** Unknown type */
		UNKNOWN(0),
		/** vehicleEntrance type. */
		VEHICLE_ENTRANCE(1),
		/** vehicleExit type */
		VEHICLE_EXIT(2),
		/** vehicleRentalReturn type. */
		VEHICLE_RENTAL_RETURN(3),
		/** vehicleExitAndEntrance type */
		VEHICLE_EXIT_AND_ENTRANCE(4),
		/** pedestrianEntrance type. */
		PEDESTRIAN_ENTRANCE(5),
		/** pedestrianExit type */
		PEDESTRIAN_EXIT(6);

		private final int value;

		/**
		 * Initializes new instance of the {@link GateType} enum
		 * @param value The value associated with the enumeration
		 */
		private GateType(int value)
		{
			this.value = value;
		}

		/**
		 * Get the value associated with the enumeration
		 * @return The value associated with the enumeration
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Get the instance of the {@link GateType} enum by the numeric value
		 * @param value The numeric value associated with the enum that needs to be instantiated
		 * @return The instance of the {@link GateType} enum by the numeric value
		 */
		public static final GateType fromValue(int value)
		{
			// Same rule as ParkingType.fromValue: match on value, and anything unlisted becomes
			// UNKNOWN.
			for (GateType category : GateType.values())
			{
				if (category.getValue() == value)
				{
					return category;
				}
			}

			return GateType.UNKNOWN;
		}
	}

	/** This attribute indicates basic information about traffic lanes. */
	public static final class GateInformation
	{
		/** The GateType value indicates the gate type. */
		@SerializedName("type")
		private int type;

		/** Latitude represents a WGS 84 latitude position coordinate. */
		@SerializedName("latitude")
		private double latitude = Double.NaN;

		/** Longitude represents a WGS 84 longitude position coordinate. */
		@SerializedName("longitude")
		private double longitude = Double.NaN;

		/**
		 * Gets the type of gate.
		 * @return The gate type.
		 */
		public final GateType getType()
		{
			// The raw type defaults to 0, which is itself UNKNOWN, so a missing and an
			// unrecognized gate type look the same.
			return GateType.fromValue(this.type);
		}

		/**
		 * Gets latitude representing a WGS 84 latitude position coordinate.
		 * @return The latitude.
		 */
		public final double getLatitude()
		{
			// NaN when the gate position was not supplied.
			return this.latitude;
		}

		/**
		 * Gets longitude representing a WGS 84 longitude position coordinate.
		 * @return The longitude.
		 */
		public final double getLongitude()
		{
			return this.longitude;
		}
	}

	/** OpeningHoursType specifies type of the opening hours for a parking spot. */
	public enum OpeningHoursType
	{
		/** Unknown type */
		UNKNOWN(0),
		/** Entry hours type. */
		ENTRY_HOURS(1),
		/** Exit hours type. */
		EXIT_HOURS(2),
		/** Maximum stay time type. */
		MAXIMUM_STAY_TIME(3);

		private final int value;

		/**
		 * Initializes new instance of the {@link OpeningHoursType} enum
		 * @param value The value associated with the enumeration
		 */
		private OpeningHoursType(int value)
		{
			this.value = value;
		}

		/**
		 * Get the value associated with the enumeration
		 * @return The value associated with the enumeration
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Get the instance of the {@link OpeningHoursType} enum by the numeric value
		 * @param value The numeric value associated with the enum that needs to be instantiated
		 * @return The instance of the {@link OpeningHoursType} enum by the numeric value
		 */
		public static final OpeningHoursType fromValue(int value)
		{
			// Match on value, and anything unlisted becomes UNKNOWN.
			for (OpeningHoursType category : OpeningHoursType.values())
			{
				if (category.getValue() == value)
				{
					return category;
				}
			}

			return OpeningHoursType.UNKNOWN;
		}
	}

	/** Describes opening hours of a parking facility. */
	public static final class OpeningHours
	{
		/** Specifies the type of the opening hours: entry, exit or maximum stay time. */
		@SerializedName("openingHoursType")
		private int type;

		/** Provides a human readable description of the opening hours. */
		@SerializedName("notes")
		private String notes;

		/**
		 * Gets the type of the opening hours.
		 * @return The opening hours type.
		 */
		public final OpeningHoursType getType()
		{
			// The raw type defaults to 0, so a missing "openingHoursType" reads as UNKNOWN.
			return OpeningHoursType.fromValue(this.type);
		}

		/**
		 * Gets a human readable description of the opening hours.
		 * @return The human readable description of the opening hours .
		 */
		public final String getNotes()
		{
			return this.notes;
		}
	}

	/** PaymentMethodType indicates different payment methods. */
	public enum PaymentMethodType
	{
		/** Unknown type */
		UNKNOWN(0),
		/** Cash type */
		CASH(1),
		/** Credit card type */
		CREDIT_CARD(2),
		/** Electronic settlement type */
		ELECTRONIC_SETTLEMENT(3),
		/** Ticket */
		TICKET(4),
		/** Token type */
		TOKEN(5),
		/** Direct cash transfer type */
		DIRECT_CASH_TRANSFER(6),
		/** RFID type */
		RFID(7),
		/** Prepay card type */
		PREPAY_CARD(8),
		/** Mobile phone type */
		MOBILE_PHONE(9),
		/** Smart card type */
		SMARTCARD(10);

		private final int value;

		/**
		 * Initializes new instance of the {@link PaymentMethodType} enum
		 * @param value The value associated with the enumeration
		 */
		private PaymentMethodType(int value)
		{
			this.value = value;
		}

		/**
		 * Get the value associated with the enumeration
		 * @return The value associated with the enumeration
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Get the instance of the {@link PaymentMethodType} enum by the numeric value
		 * @param value The numeric value associated with the enum that needs to be instantiated
		 * @return The instance of the {@link PaymentMethodType} enum by the numeric value
		 */
		public static final PaymentMethodType fromValue(int value)
		{
			// Match on value, and anything unlisted becomes UNKNOWN.
			for (PaymentMethodType category : PaymentMethodType.values())
			{
				if (category.getValue() == value)
				{
					return category;
				}
			}

			return PaymentMethodType.UNKNOWN;
		}
	}

	/** Parking payment methods. */
	public static final class PaymentMethods
	{
		/** The PaymentMethodType value indicates the payment methods available in a parking facility. */
		@SerializedName("paymentMethod")
		private int[] methods = new int[0];

		/**
		 * Gets the array of supported payment methods.
		 * @return The array of supported payment methods.
		 */
		public PaymentMethodType[] getMethods()
		{
			// Builds a new array on every call, with one entry per raw code in the same order.
			// Codes it does not recognize stay in place as UNKNOWN instead of being dropped.
			List<PaymentMethodType> types = new LinkedList<>();
			for (int method : this.methods)
			{
				types.add(PaymentMethodType.fromValue(method));
			}

			// A zero-length array lets toArray allocate one of the right size.
			return types.toArray(new PaymentMethodType[0]);
		}
	}

	/** Pricing of a parking facility. */
	public static final class PricingPayment
	{
		/** The ParkingTimeType value describes the parking duration for a given tariff. */
		@SerializedName("time")
		private ParkingTime time;

		/** The AmountType value indicates the cost of a tariff. */
		@SerializedName("amount")
		private float amount = Integer.MIN_VALUE;

		/** Currency attribute indicates the AlphaCurrencyCodeContentType ([ISO 4217]) compliant code for the currency used. */
		@SerializedName("currencyType")
		private String currency;

		/** Notes provides a human readable description of the current or given price. */
		@SerializedName("notes")
		private String notes;

		/**
		 * Gets the duration for a pricing tariff.
		 * @return The pricing tariff duration.
		 */
		public final ParkingTime getTime()
		{
			return this.time;
		}

		/**
		 * Gets the cost for a pricing tariff.
		 * @return The cost for a pricing tariff.
		 */
		public final float getAmount()
		{
			// Returns Integer.MIN_VALUE as a float (-2^31, stored exactly) when "amount" was
			// absent. Comparing it with Integer.MIN_VALUE therefore detects the missing case
			// reliably.
			return this.amount;
		}

		/**
		 * Gets the AlphaCurrencyCodeContentType ([ISO 4217]) compliant code for the currency used.
		 * @return The currency code used for a tariff.
		 */
		public final String getCurrency()
		{
			return this.currency;
		}

		/**
		 * Gets the human readable description of the current or given price.
		 * @return The notes.
		 */
		public final String getNotes()
		{
			return this.notes;
		}
	}

	/** Describes parking prices in hours. */
	public static final class ParkingTime
	{
		/** The ParkingDurationType represents a parking duration. */
		@SerializedName("duration")
		private ParkingDuration duration;

		/**
		 * Gets parking duration in hours.
		 * @return The duration.
		 */
		public final ParkingDuration getDuration()
		{
			return this.duration;
		}
	}

	/** Parking duration. */
	public static final class ParkingDuration
	{
		/** Duration represents time duration in hours. */
		@SerializedName("hours")
		private int hours;

		/**
		 * Gets the time duration in hours.
		 * @return The duration in hours
		 */
		public final int getHours()
		{
			// Whole hours only. A missing "hours" reads as 0.
			return this.hours;
		}
	}

	/** Indicates properties of a parking lot that might change over time, such as parking availability and pricing might change over time. */
	public static final class DynamicContent
	{
		/** The ParkingCapacityType value indicates information on the current capacity for the given parking lot. */
		@SerializedName("currentCapacity")
		private CurrentCapacity currentCapacity;

		/**
		 * Gets parking availability.
		 * @return The availability of parking spaces.
		 */
		public final CurrentCapacity getCurrentCapacity()
		{
			return this.currentCapacity;
		}
	}

	/** ParkingStatus specifies the various parking statuses. */
	public enum ParkingStatus
	{
		/** Unknown parking status */
		UNKNOWN(0),
		/** Parking is full */
		FULL(1),
		/** Parking is busy */
		BUSY(2),
		/** Parking is vacant */
		VACANT(3),
		/** Parking is closed */
		CLOSED(4),
		/** Parking is not allowed */
		NO_PARKING_ALLOWED(5),
		/** Parking is special */
		SPECIAL_CONDITIONS_APPLY(6);

		private final int value;

		/**
		 * Initializes new instance of the {@link ParkingStatus} enum
		 * @param value The value associated with the enumeration
		 */
		private ParkingStatus(int value)
		{
			this.value = value;
		}

		/**
		 * Get the value associated with the enumeration
		 * @return The value associated with the enumeration
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Get the instance of the {@link ParkingStatus} enum by the numeric value
		 * @param value The numeric value associated with the enum that needs to be instantiated
		 * @return The instance of the {@link ParkingStatus} enum by the numeric value
		 */
		public static final ParkingStatus fromValue(int value)
		{
			// Match on value, and anything unlisted becomes UNKNOWN.
			for (ParkingStatus category : ParkingStatus.values())
			{
				if (category.getValue() == value)
				{
					return category;
				}
			}

			return ParkingStatus.UNKNOWN;
		}
	}

	/** Tendency specifies the various tendency of availability of parking space in a parking lot. */
	public enum Tendency
	{
		/** Unknown type */
		UNKNOWN(0),
		/** Filling quickly */
		FILLING_QUICKLY(1),
		/** Filling */
		FILLING(2),
		/** Filling slowly */
		FILLING_SLOWLY(3),
		/** Unchanging */
		UNCHANGING(4),
		/** Emptying slowly */
		EMPTYING_SLOWLY(5),
		/** Emptying */
		EMPTYING(6),
		/** Emptying quickly */
		EMPTYING_QUICKLY(7);

		private final int value;

		/**
		 * Initializes new instance of the {@link Tendency} enum
		 * @param value The value associated with the enumeration
		 */
		private Tendency(int value)
		{
			this.value = value;
		}

		/**
		 * Get the value associated with the enumeration
		 * @return The value associated with the enumeration
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Get the instance of the {@link Tendency} enum by the numeric value
		 * @param value The numeric value associated with the enum that needs to be instantiated
		 * @return The instance of the {@link Tendency} enum by the numeric value
		 */
		public static final Tendency fromValue(int value)
		{
			// Match on value, and anything unlisted becomes UNKNOWN.
			for (Tendency category : Tendency.values())
			{
				if (category.getValue() == value)
				{
					return category;
				}
			}

			return Tendency.UNKNOWN;
		}
	}

	/** Reservability specifies available reservation types for a given parking lot. */
	public enum Reservability
	{
		/** Unknown type */
		UNKNOWN(0),
		/** Partly reservable */
		PARTLY_RESERVABLE(1),
		/** Reservable */
		RESERVABLE(2),
		/** Not reservable */
		NOT_RESERVABLE(3),
		/** Reservation required */
		RESERVATION_REQUIRED(4);

		private final int value;

		/**
		 * Initializes new instance of the {@link Reservability} enum
		 * @param value The value associated with the enumeration
		 */
		private Reservability(int value)
		{
			this.value = value;
		}

		/**
		 * Get the value associated with the enumeration
		 * @return The value associated with the enumeration
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Get the instance of the {@link Reservability} enum by the numeric value
		 * @param value The numeric value associated with the enum that needs to be instantiated
		 * @return The instance of the {@link Reservability} enum by the numeric value
		 */
		public static final Reservability fromValue(int value)
		{
			// Match on value, and anything unlisted becomes UNKNOWN.
			for (Reservability category : Reservability.values())
			{
				if (category.getValue() == value)
				{
					return category;
				}
			}

			return Reservability.UNKNOWN;
		}
	}

	/** Indicates information on the current capacity for the given parking lot. */
	public static final class CurrentCapacity
	{
		/** The TimestampDataAquisition element indicates when the latest information on a given parking was downloaded. */
		@SerializedName("timestampDataAquisition")
		private String timestamp;

		/** The AvailableSpaces element indicates the number of available parking spaces. */
		@SerializedName("availableSpaces")
		private int availableSpaces = Integer.MIN_VALUE;

		/** The ParkingOccupancyPercentage element indicates the percentage of parking capacity currently used. */
		@SerializedName("parkingOccupancyPercentage")
		private int occupancyPercentage = Integer.MIN_VALUE;

		/** The ParkingStatus element indicates how busy a parking lot is at the moment. */
		@SerializedName("fillState")
		private int fillState = Integer.MIN_VALUE;

		/** The FillStateRate element indicates the percentage of the parking capacity used at the last inspection. */
		@SerializedName("fillStateRate")
		private int fillStateRate = Integer.MIN_VALUE;

		/**
		 * The Tendency element indicates the parking lot changing state.
		 * It indicates en enumeration fillingQuickly, filling, fillingSlowly, unchanging, emptyingSlowlt, emptying or emptyingQuickly.
		 */
		@SerializedName("tendency")
		private int tendency = Integer.MIN_VALUE;

		/** The ReservationType indicates whether the parking lot is reservable or not. */
		@SerializedName("reservability")
		private int reservability = Integer.MIN_VALUE;

		/**
		 * The pattern has no zone, so times are read in the device's default time zone.
		 * SimpleDateFormat is not thread-safe, so one CurrentCapacity must not be read from
		 * several threads at once. It is lenient by default, so out-of-range fields roll over
		 * instead of failing.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		/**
		 * Gets the date and time of when the latest information on a given parking was downloaded.
		 * @return The download time.
		 */
		public final Date getTimestamp()
		{
			// Covers both a null and an empty "timestampDataAquisition".
			if (TextUtils.isEmpty(this.timestamp))
			{
				return null;
			}

			try
			{
				// parse(String) reads from the start and ignores text after the seconds. For
				// example, "2015-03-01T10:20:30.5Z" yields 10:20:30 local time, and the fraction
				// and "Z" are lost.
				return this.dateFormat.parse(this.timestamp);
			}
			catch (ParseException e)
			{
				// A malformed timestamp is only printed. The caller gets null, the same as for a
				// missing one.
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Gets the number of available spaces in a parking lot.
		 * @return The number of available spaces.
		 */
		public final int getAvailableSpaces()
		{
			// Integer.MIN_VALUE when "availableSpaces" was not supplied.
			return this.availableSpaces;
		}

		/**
		 * Gets the percentage of parking capacity currently used.
		 * @return The current capacity percentage.
		 */
		public final int getOccupancyPercentage()
		{
			// Integer.MIN_VALUE when not supplied. Otherwise it is a percentage as sent, with no
			// range check here.
			return this.occupancyPercentage;
		}

		/**
		 * Gets how busy a parking lot is at the moment
		 * @return The busy state.
		 */
		public final ParkingStatus getFillState()
		{
			// The raw state defaults to Integer.MIN_VALUE, so a missing "fillState" reads as
			// UNKNOWN.
			return ParkingStatus.fromValue(this.fillState);
		}

		/**
		 * Gets the percentage of the parking capacity used at the last inspection.
		 * @return The percentage of the parking capacity.
		 */
		public final int getFillStateRate()
		{
			// Integer.MIN_VALUE when "fillStateRate" was not supplied.
			return this.fillStateRate;
		}

		/**
		 * Gets the parking lot trend.
		 * @return The trend.
		 */
		public final Tendency getTendency()
		{
			// A missing "tendency" reads as UNKNOWN.
			return Tendency.fromValue(this.tendency);
		}

		/**
		 * Gets the parking lot reservation type.
		 * @return The reservability.
		 */
		public final Reservability getReservability()
		{
			// A missing "reservability" reads as UNKNOWN.
			return Reservability.fromValue(this.reservability);
		}
	}
}
