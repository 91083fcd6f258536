/*
 * Turns loosely typed option maps from callers into Gson JsonObject query-parameter sets for
 * several REST calls. Each builder walks its map, checks or converts the value for each known key,
 * and drops anything it cannot accept. When nothing is kept, including for an empty map, a builder
 * returns null instead of an empty object. The events builder uses small shared converters for
 * booleans, integers and ISO 8601 timestamps, and after its loop it may add a version parameter
 * based on the stored tag. The methods keep no state, so they can be called in any order.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class RestApiUtil {
	
	/**
	 * Only forceUseLiveView and size are emitted, and other keys are silently dropped.
	 * forceUseLiveView accepts a Boolean, an Integer (any nonzero value is true, so 2 becomes
	 * true) or a String read by Boolean.parseBoolean, so "yes" becomes false.
	 */
	static JsonObject cameraRecentImageQueryParameters(HashMap<String, Object> optionValues) {
		JsonObject params = new JsonObject();
		for (Map.Entry<String, Object> entry : optionValues.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			JsonPrimitive valueElement = null;
			
			switch (key) {
			case "forceUseLiveView":
				if (value instanceof Boolean) {
					valueElement = new JsonPrimitive((Boolean) value);						
				} 
				else if (value instanceof Integer) {
					boolean boolValue = ((Integer) value).intValue() != 0;
					valueElement = new JsonPrimitive(boolValue);
				}
				else if (value instanceof String) {
					boolean boolValue = Boolean.parseBoolean((String) value);
					valueElement = new JsonPrimitive(boolValue);
				}
				break;
			
			case "size":
				// A Size enum is sent as its string form and skipped if that form is null. A
				// String is sent unchanged only when sizeFromString recognizes it, so unknown
				// sizes are left out.
				if (value instanceof CamRecentImage.Size) {
					String sizeStringValue = ((CamRecentImage.Size) value).stringValue();
					if (sizeStringValue != null) {
						valueElement = new JsonPrimitive(sizeStringValue);						
					}
				}
				else if (value instanceof String) {
					CamRecentImage.Size sizeEnumValue = CamRecentImage.Size.sizeFromString((String) value);
					if (sizeEnumValue != null) {
						valueElement = new JsonPrimitive((String) value);
					}
				}
			
			default:
				break;
			}
			
			if (valueElement != null) {
				params.add(key, valueElement);
			}
		}
		return (params.size() > 0) ? params : null;
	}
	
	static JsonObject devicesApiGetDeviceListQueryParameters(Map<String, Object> optionValues) {
		
		JsonObject params = new JsonObject();
		for (Map.Entry<String, Object> entry : optionValues.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			JsonPrimitive valueElement = null;
			
			// includeDeleted is the only key kept, and only when its value is a real Boolean; a
			// String "true" is dropped.
			if ("includeDeleted".equals(key) && value instanceof Boolean) {
				valueElement = new JsonPrimitive((Boolean) value);
			}
			
			if (valueElement != null) {
				params.add(key, valueElement);
			}
		}
		
		return (params.size() > 0) ? params : null;
	}
	
	static JsonObject eventsQueryParameters(Map<String, Object> optionSettings) {
		
		JsonObject params = new JsonObject();
		// Records whether the caller supplied a usable v, so the tag rule after the loop does not
		// override it.
		boolean isVersionSpecified = false;
		for (Map.Entry<String, Object> entry : optionSettings.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			JsonElement valueElement = null;
			switch (key) {
			case "hideUnplayable":
			case "includeHidden":
				valueElement = trueFalseElement(value);
				break;
			
			// Accepts any Number as it is, or a String parsed as an int; an unparseable string is
			// skipped.
			case "limit":
				valueElement = integerQueryParameterValueElement(value);
				break;
				
			case "startDttm":
			case "endDttm":
				valueElement = iso8601QueryParameterValueElement(value);
				break;
					
			case "tag":
				if (value instanceof String) {
					String tagValue = (String) value;
					// A prefixed tag is kept untrimmed, and only when something follows the
					// prefix. "gdoSN~" is 6 characters long, so "gdoSN~" alone is dropped while
					// "gdoSN~A1" is kept. The break leaves the switch before the trimming below.
					if (tagValue.startsWith("gdoSN~")) {
						if (tagValue.length() > 6) {
							valueElement = new JsonPrimitive(tagValue);
						}
						break; //break out of switch
					}
					else if (tagValue.startsWith("capResidentID~")) {
						if (tagValue.length() > 14) {
							valueElement = new JsonPrimitive(tagValue);
						}
						break;
					}
					
					// Any other tag is trimmed, and a blank one is dropped.
					tagValue = tagValue.trim();
					if (!tagValue.isEmpty()) {
						valueElement = new JsonPrimitive(tagValue);
					}
					
				}
				break;
				
			case "v":
				if (value instanceof String) {
					String version = (String) value;
					if (!version.isEmpty()) {
						valueElement = new JsonPrimitive(version);
					}
				}
				// An Integer version is sent as its decimal string, so 2 becomes "2".
				if (value instanceof Integer) {
					valueElement = new JsonPrimitive(String.valueOf(value));
				}
				break;

			default:
				// Unknown keys pass through only as non-blank trimmed strings; any other value
				// type is dropped.
				if (value instanceof String) {
					String strValue = ((String) value).trim();
					if (!strValue.isEmpty()) {
						valueElement = new JsonPrimitive(strValue);
					}				
				}
				break;
			}
			
			if (valueElement != null) {
				params.add(key, valueElement);
				if (key.equals("v")) {
					isVersionSpecified = true;
				}
			}
		}
		

		// these tags need version 2 unless a version was given
		if (params.get("tag") != null) {
			// The match uses the stored, already trimmed value, so a tag given as " accessEventID
			// " still qualifies.
			String firstParameterValue = params.get("tag").getAsString();
			if (firstParameterValue != null) {
				if (firstParameterValue.equals("accessEventID") || firstParameterValue.startsWith("gdoSN~")
						|| firstParameterValue.startsWith("capResidentID~")) {
					if (!isVersionSpecified) {
						params.add("v", new JsonPrimitive("2"));			
					}
				}
			}
		}
		
		return (params.size() > 0) ? params : null;
	}
	
	static JsonElement integerQueryParameterValueElement(Object parameterValue) {
		// Any Number is wrapped unchanged, so a Double such as 2.5 passes through without
		// rounding; only strings are limited to the int range.
		if (parameterValue instanceof Number) {
			return new JsonPrimitive((Number) parameterValue);
		}
		if (parameterValue instanceof String) {
			try {
				int intVal = Integer.parseInt((String) parameterValue);
				return new JsonPrimitive(Integer.valueOf(intVal));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	static JsonElement iso8601QueryParameterValueElement(Object parameterValue) {
		if (parameterValue instanceof String) {
			String strValue = (String) parameterValue;
			// A String is forwarded verbatim once ParseUtils accepts it, while a Date is formatted
			// through ISO8601DateFormat.
			if (ParseUtils.isIso8601String(strValue)) {
				return new JsonPrimitive (strValue);
			}
		} else if (parameterValue instanceof Date) {
			Date dateValue = (Date) parameterValue;
			String str = ISO8601DateFormat.format(dateValue);
			return new JsonPrimitive(str);
		}
		
		return null;
	}
	
	/**
	 * Keeps only listed values for paymentProcessorId and billingType, matched case-sensitively;
	 * any other key or value is dropped.
	 */
	static JsonObject servicesApiGetProductListQueryParameters(Map<String, Object> optionSettings) {
		JsonObject params = new JsonObject();
		for (Map.Entry<String, Object> entry : optionSettings.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			JsonPrimitive valueElement = null;
			
			switch (key) {
			case "paymentProcessorId":
				
				if (value instanceof String) {
					String paymentProcessorType = (String) value;
					switch (paymentProcessorType) {
					case "myqCloud":
					case "Trial":
					case "Braintree":
					case "BraintreeSb":
						valueElement = new JsonPrimitive(paymentProcessorType);
						break;
					}
				}
				break;
				
			case "billingType":
				if (value instanceof String) {
					String billingType = (String) value;
					switch (billingType) {
					case "Subscription":
					case "Prepay":
					case "Trial":
					case "All":						
						valueElement = new JsonPrimitive(billingType);
						break;
					}
				}
				break;
			}
			
			if (valueElement != null) {
				params.add(key, valueElement);						
			}
		}
		return (params.size() > 0) ? params : null;
	}
	
	static JsonElement trueFalseElement(Object parameterValue) {
		// The conversion itself is left to JsonParseUtil.booleanValue. Unlike the other
		// converters, this one never returns null, so hideUnplayable and includeHidden are sent
		// whenever they are present.
		return new JsonPrimitive(Boolean.valueOf(JsonParseUtil.booleanValue(parameterValue)));
	}
}
