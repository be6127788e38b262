/*
 * Turns a current-conditions JSON payload into an immutable CurrentCondition. GsonAdapter.adapt
 * registers the adapter on a GsonBuilder; on parse, Gson calls deserialize, which fills the
 * private Data class reflectively and copies it through fromData into the final fields. A payload
 * without a location produces null instead of an object, so callers must check for null.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * Data Structure that contains Current Conditions based data that is returned from the MlnData service.
 */
public class CurrentCondition {

	/**
	 * This field isn't sent via serialization. It identifies which version
	 * of the data class was parsed.
	 */
	public static final String VERSION = "v1";

	private final Provider provider;
	private final Request request;
	private final WeatherLocation weatherLocation;
	private final Timestamp timestamp;
	private final Timestamp created;
	private final Temperature temperature;
	private final Conditions conditions;

	/**
	 * Passes Data's fields in the constructor's argument order, where created comes last, not in
	 * Data's declaration order; both are positional, so a reorder on one side must be matched
	 * here.
	 */
	public static CurrentCondition fromData(Data data) {
		return new CurrentCondition(
			data.provider, data.request, data.weatherLocation,
			data.timestamp, data.temperature, data.conditions, data.created
		);
	}

	public CurrentCondition(
			Provider provider, Request request, WeatherLocation weatherLocation, Timestamp timestamp,
			Temperature temperature, Conditions conditions, Timestamp created
	) {
		this.provider = provider;
		this.request = request;
		this.weatherLocation = weatherLocation;
		this.timestamp = timestamp;
		this.temperature = temperature;
		this.created = created;
		this.conditions = conditions;
	}

	public Timestamp getCreated() {
		return created;
	}

	public Provider getProvider() {
		return provider;
	}

	public Request getRequest() {
		return request;
	}

	public WeatherLocation getLocation() {
		return weatherLocation;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public Temperature getTemperature() {
		return temperature;
	}

	public Conditions getConditions() {
		return conditions;
	}

	/**
	 * Reads location, temperature and conditions directly, so all three must be non-null; the
	 * adapter only guarantees the location.
	 */
	@Override
	public String toString() {
		return "CurrentCondition( Provider:(" + provider + "), Request:(" + request + "), TimeStamp:" + timestamp + ", "
			+ "Location(:" + weatherLocation.getLatitude() + ", " + weatherLocation.getLongitude() + "), Temp:("
			+ "F:" + temperature.getFahrenheitTemp() + ", C:" + temperature.getCelsiusTemp() + ")"
			+ ", Conditions:(" + conditions.getLabel() + "))";
	}

	/**
	 * Deserializer that yields null when the parsed data has no location.
	 */
	public static class GsonAdapter implements JsonDeserializer<CurrentCondition> {

		/**
		 * Returns the same builder with the adapter registered, so it can be chained before
		 * create().
		 */
		public static GsonBuilder adapt(GsonBuilder gsonBuilder) {
			return gsonBuilder.registerTypeAdapter(CurrentCondition.class, new GsonAdapter());
		}

		@Override
		public CurrentCondition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// Parses into Data rather than CurrentCondition, since asking the context for
			// CurrentCondition would call this adapter again and recurse.
			Data data = context.deserialize(json, Data.class);
			// A null location, whether the key is missing or JSON null, makes the whole result
			// null; any other missing field just stays null in the object.
			if(data.weatherLocation != null) {
				return fromData(data);
			}
			return null;
		}

	}

	/**
	 * Mirror of the JSON shape, with the same keys the outer class exposes through its getters,
	 * used only as the target of reflective parsing.
	 */
	private static class Data {

		@Expose @SerializedName("provider") private Provider provider;
		@Expose @SerializedName("request") private Request request;
		@Expose @SerializedName("location") private WeatherLocation weatherLocation;
		@Expose @SerializedName("timestamp") private Timestamp timestamp;
		@Expose @SerializedName("created") private Timestamp created;
		@Expose @SerializedName("temperature") private Temperature temperature;
		@Expose @SerializedName("conditions") private Conditions conditions;

		public Data(
			Provider provider, Request request, WeatherLocation weatherLocation, Timestamp timestamp,
			Temperature temperature, Conditions conditions, Timestamp created
		) {
			this.provider = provider;
			this.request = request;
			this.weatherLocation = weatherLocation;
			this.timestamp = timestamp;
			this.temperature = temperature;
			this.created = created;
			this.conditions = conditions;
		}

	}

}
