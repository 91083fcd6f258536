/*
 * Builds a TimeZoneInfo from one string by placing it in both text fields with 0 between them; a
 * null input gives empty strings.
 */
package myq.sdk.data.model.mapper.from_network.v6;

import myq.sdk.data.model.TimeZoneInfo;

public final class NetworkModelMapper {
    public final TimeZoneInfo mapToModel(String resource) {
        return new TimeZoneInfo(resource == null ? "" : resource, 0, resource == null ? "" : resource);
    }
}
