/*
 * Assembles URL strings from parts through an immutable value object and its fluent builder.
 * Callers set a scheme, host, optional port and endpoint on Url.Builder, then add path segments
 * and repeatable query parameters. build requires a host, and the Url constructor copies the
 * collections into unmodifiable ones, so later builder calls do not change a built Url.
 * toUrlString joins the parts, percent-encoding path segments and query keys and values as UTF-8.
 */
package com.talvovik.BDRHttpUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlBuilder {
	public static class Url {

	    public enum UrlType {
	        HTTP("http"),
	        HTTPS("https");

	        private final String scheme;

	        UrlType(String scheme) {
	            this.scheme = scheme;
	        }

	        public String getScheme() {
	            return scheme;
	        }
	    }

	    private final UrlType urlType;
	    private final String serverName;
	    /**
	     * Kept as text, with no numeric or range check, and added only when non-null and
	     * non-empty.
	     */
	    private final String portNumber;
	    /**
	     * Appended without encoding, so slashes or reserved characters in it pass through as
	     * written.
	     */
	    private final String endPointName;
	    private final List<String> pathSegments;
	    /**
	     * Insertion-ordered, so a key added twice yields key=a&key=b in the order the values were
	     * added.
	     */
	    private final Map<String, List<String>> queryParams;

	    private Url(Builder builder) {
	        this.urlType = builder.urlType;
	        this.serverName = builder.serverName;
	        this.portNumber = builder.portNumber;
	        this.endPointName = builder.endPointName;

	        // The list is copied before wrapping. Wrapping alone would give a view that later
	        // builder calls could still change.
	        this.pathSegments = builder.pathSegments == null
	                ? Collections.emptyList()
	                : Collections.unmodifiableList(new ArrayList<>(builder.pathSegments));

	        this.queryParams = builder.queryParams == null
	                ? Collections.emptyMap()
	                : deepUnmodifiableMap(builder.queryParams);
	    }

	    /**
	     * Copies each value list as well as the map. Wrapping only the outer map would leave the
	     * inner lists mutable and shared with the builder.
	     */
	    private static Map<String, List<String>> deepUnmodifiableMap(
	            Map<String, List<String>> input) {

	        Map<String, List<String>> copy = new LinkedHashMap<>();
	        for (Map.Entry<String, List<String>> e : input.entrySet()) {
	            copy.put(e.getKey(),
	                    Collections.unmodifiableList(new ArrayList<>(e.getValue())));
	        }
	        return Collections.unmodifiableMap(copy);
	    }

	    public String toUrlString() {
	        StringBuilder sb = new StringBuilder(urlType.getScheme()).append("://");
	        sb.append(serverName);

	        if (portNumber != null && !portNumber.isEmpty()) {
	            sb.append(":").append(portNumber);
	        }

	        if (endPointName != null && !endPointName.isEmpty()) {
	            sb.append("/").append(endPointName);
	        }

	        for (String seg : pathSegments) {
	            sb.append("/").append(encode(seg).replace("+", "%20"));
	        }

	        if (!queryParams.isEmpty()) {
	            sb.append("?");
	            queryParams.forEach((k, values) -> {
	                for (String v : values) {
	                    sb.append(encode(k))
	                      .append("=")
	                      .append(encode(v))
	                      .append("&");
	                }
	            });
	            // Drops the trailing "&". A key is only created when a value is added, so a
	            // non-empty map always emits at least one pair.
	            sb.setLength(sb.length() - 1);
	        }

	        return sb.toString();
	    }

	    /**
	     * Uses form encoding, with spaces as "+" and non-ASCII characters as percent-encoded UTF-8
	     * bytes.
	     */
	    private static String encode(String value) {
	        return URLEncoder.encode(value, StandardCharsets.UTF_8);
	    }

	    public static class Builder {

	        /**
	         * Plain HTTP unless withUrlType is called.
	         */
	        private UrlType urlType = UrlType.HTTP;
	        private String serverName;
	        private String portNumber;
	        private String endPointName;
	        private List<String> pathSegments = new ArrayList<>();
	        private Map<String, List<String>> queryParams = new LinkedHashMap<>();

	        public Builder withUrlType(UrlType urlType) {
	            this.urlType = urlType;
	            return this;
	        }

	        public Builder withServerName(String serverName) {
	            this.serverName = serverName;
	            return this;
	        }

	        public Builder withPortNumber(String portNumber) {
	            this.portNumber = portNumber;
	            return this;
	        }

	        public Builder withEndPointName(String endPointName) {
	            this.endPointName = endPointName;
	            return this;
	        }

	        /**
	         * Null or empty segments are skipped, so optional values can be passed unchecked. Kept
	         * segments stay in call order.
	         */
	        public Builder addPathSegment(String segment) {
	            if (segment != null && !segment.isEmpty()) {
	                this.pathSegments.add(segment);
	            }
	            return this;
	        }

	        /**
	         * Pairs with a null or empty key or value are dropped silently; repeated keys collect
	         * their values.
	         */
	        public Builder addQueryParam(String key, String value) {
	            if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
	                this.queryParams
	                        .computeIfAbsent(key, k -> new ArrayList<>())
	                        .add(value);
	            }
	            return this;
	        }

	        /**
	         * Only the server name is checked; scheme, port and endpoint are taken as given.
	         */
	        public Url build() {
	            if (serverName == null || serverName.isEmpty()) {
	                throw new IllegalStateException("Server name is required");
	            }
	            return new Url(this);
	        }
	    }
	}

}
