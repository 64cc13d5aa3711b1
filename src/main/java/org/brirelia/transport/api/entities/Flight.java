/*
 * Models one flight offer that Gson parses from JSON: a price block in several currencies and a
 * list of routes, each made of Segment legs. Segment times arrive as text. The flight turns them
 * into epoch milliseconds with its own date format, so lists of flights can be sorted by
 * departure, arrival or travel time. Every derived value comes from the first route only, through
 * its first or last segment.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.brirelia.transport.fragments.ITransportSortType;
import org.brirelia.transport.fragments.ITransportType;

public class Flight implements Serializable, ITransportType, ITransportSortType {
	private static final long serialVersionUID = 1L;

	@Expose(serialize = true)
	@SerializedName("flight_id")
	private String flight_id;
	
	@Expose(serialize = true)
	@SerializedName("validating_supplier")
	private String validating_supplier;
	
	@Expose(serialize = true)
	@SerializedName("fare")
	private float fare;
	
	@Expose(serialize = true)
	@SerializedName("currency")
	private String currency;

	@Expose(serialize = true)
	@SerializedName("price")
	private Price price;
	
	@Expose(serialize = true)
	@SerializedName("routes")
	private Collection<Routes> routes;
	
	/**
	 * Pattern for segment time text, day.month.year then hours:minutes, read in the JVM's default
	 * time zone. It has no Expose, so an Expose-filtered Gson leaves it alone.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	

	/**
	 * One route of the offer; getSortValue treats the first entry of segments as the start and the
	 * last as the end.
	 */
	public static class Routes implements Serializable {

		private static final long serialVersionUID = 1L;
		
		@Expose(serialize = true)
		@SerializedName("index")
		private int index;
		
		@Expose(serialize = true)
		@SerializedName("duration")
		private int duration;
		
		@Expose(serialize = true)
		@SerializedName("segments")
		Collection<Segment> segments;
		
		@Expose(serialize = true)
		@SerializedName("departure_city_name")
		private String departureCityName;
		
		@Expose(serialize = true)
		@SerializedName("arrival_city_name")
		private String arrivalCityName;
		
		private Flight flight;
		
		/**
		 * No Expose or JSON key, so only callers set it; parsing never does.
		 */
		private int checkinId;
		
		public int getCheckinId() {
			return checkinId;
		}
		
		public void setCheckinId(int checkinId) {
			this.checkinId = checkinId;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		/**
		 * Returns a new empty list when segments is null, so callers never get null. The cast
		 * assumes the stored collection is a List, which setSegments ensures.
		 */
		public List<Segment> getSegments() {
			return segments != null ? (List<Segment>) segments
					: new ArrayList<Segment>();
		}

		public void setSegments(List<Segment> segments) {
			this.segments = segments;
		}
		
		public String getDepartureCityName() {
			return departureCityName;
		}
		
		public void setDepartureCityName(String departureCityName) {
			this.departureCityName = departureCityName;
		}
		
		public String getArrivalCityName() {
			return arrivalCityName;
		}
		
		public void setArrivalCityName(String arrivalCityName) {
			this.arrivalCityName = arrivalCityName;
		}
		

		@Override
		public String toString() {
			return "Routes [index=" + index + ", duration=" + duration
					+ ", segments=" + segments + "]";
		}

	}

	/**
	 * Amounts keyed by the upper-case currency codes in the JSON; a code missing from the response
	 * leaves 0.
	 */
	public static class Price implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose(serialize = true)
		@SerializedName("EUR")
		private float eur;
		
		@Expose(serialize = true)
		@SerializedName("RUR")
		private float rur;
		
		@Expose(serialize = true)
		@SerializedName("USD")
		private float usd;
		
		@Expose(serialize = true)
		@SerializedName("UAH")
		private float uah;

		public float getEur() {
			return eur;
		}

		public void setEur(float eur) {
			this.eur = eur;
		}

		public float getRur() {
			return rur;
		}

		public void setRur(float rur) {
			this.rur = rur;
		}

		public float getUsd() {
			return usd;
		}

		public void setUsd(float usd) {
			this.usd = usd;
		}

		public float getUah() {
			return uah;
		}

		public void setUah(float uah) {
			this.uah = uah;
		}

		@Override
		public String toString() {
			return "Price [eur=" + eur + ", rur=" + rur + ", usd=" + usd
					+ ", uah=" + uah + "]";
		}

	}

	enum Currency {
		RUR, UAH, USD, EUR;
	}

	public String getFlight_id() {
		return flight_id;
	}

	public void setFlight_id(String flight_id) {
		this.flight_id = flight_id;
	}

	public String getValidating_supplier() {
		return validating_supplier;
	}

	public void setValidating_supplier(String validating_supplier) {
		this.validating_supplier = validating_supplier;
	}

	public float getFare() {
		return fare;
	}

	public void setFare(float fare) {
		this.fare = fare;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	/**
	 * Same null handling and List cast as Routes.getSegments.
	 */
	public List<Routes> getRoutes() {
		return routes != null ? (List<Routes>) routes : new ArrayList<Routes>();
	}
	
	 /**
	  * Returns 0 when there are no routes. Otherwise it parses the first leg's departure time, so
	  * a first route with no segments throws IndexOutOfBoundsException, and an unparseable time
	  * also gives 0.
	  */
	 public Long getStartTime() {
		 Long time = 0L;
		 if ((getRoutes() != null) && (getRoutes().size() > 0)) {
			 String strTime = getRoutes().get(0).getSegments().get(0).getDeparture_time();
			 time = getTimestemp(strTime);
		 }
		 return time;
	 }
	

	public void setRoutes(List<Routes> routes) {
		this.routes = routes;
	}

	@Override
	public String toString() {
		return "Flight [flight_id=" + flight_id + ", validating_supplier="
				+ validating_supplier + ", fare=" + fare + ", currency="
				+ currency + ", price=" + price + ", routes=" + routes + "]";
	}

	@Override
	public TransportType getTransportType() {
		return TransportType.AIRPLANE;
	}

	/**
	 * ARRIVE uses the last leg of the first route, DEPART its first leg, and TIMEINROAD the
	 * route's duration as given in JSON. A null or any other type throws IllegalArgumentException.
	 * With no routes or no segments, get(0) throws.
	 */
	@Override
	public long getSortValue(TransportSortType type) {
		long result = 0;
		
		if (type == TransportSortType.ARRIVE) {
			result = getTimestemp(getRoutes().get(0).getSegments().get(getRoutes().get(0).getSegments().size() - 1).getArrival_time());
		} else if (type == TransportSortType.DEPART) {
			result = getTimestemp(getRoutes().get(0).getSegments().get(0).getDeparture_time());
		} else if (type == TransportSortType.TIMEINROAD)  {
			result = getRoutes().get(0).getDuration();
		} else {
			throw new IllegalArgumentException();
		}
		
		return result;
	}
	
	/**
	 * Parses with df and returns milliseconds since the epoch. On ParseException it prints the
	 * trace and returns 0, so a bad time sorts as if it were the epoch. A null string is not
	 * caught.
	 */
	private long getTimestemp(String value){
		long result = 0;
    	try {
			Date date = df.parse(value);
			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	return result;
	}
}
