/*
 * Builds the URL from BasicRestContext's base plus the device-info path, opens an
 * HttpURLConnection, copies the request's headers onto it and reads the JSON reply with
 * json-simple. Status 200 becomes a Response holding a GetDeviceInfoResponseBody. Any other status
 * becomes an InvalidResponseException, carrying the parsed error body when one came back. The
 * finally block disconnects the connection on success and on every exception.
 */
package com.obvaren.gespage.impl.wrapper.rws.property;

import com.obvaren.gespage.impl.wrapper.common.BasicRestContext;
import com.obvaren.gespage.impl.wrapper.common.ErrorResponseBody;
import com.obvaren.gespage.impl.wrapper.common.InvalidResponseException;
import com.obvaren.gespage.impl.wrapper.common.Request;
import com.obvaren.gespage.impl.wrapper.common.Response;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The device's property REST service.
 */
public class DeviceProperty {
    private static final String PATH_DEVICE_INFO = "/rws/property/deviceInfo";

    private final BasicRestContext mContext;

    public DeviceProperty(BasicRestContext context) {
        mContext = context;
    }

    /**
     * GET the device information.
     *
     * @throws InvalidResponseException the device answered with an error status.
     * @throws IOException the device could not be reached or its answer not read.
     */
    public Response<GetDeviceInfoResponseBody> getDeviceInfo(Request request) throws IOException, InvalidResponseException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mContext.getBaseUrl() + PATH_DEVICE_INFO).openConnection();
        try {
            // Five seconds each for connecting and reading, so a device that never answers fails
            // with an IOException instead of blocking the calling thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept", "application/json");
            // Applied after Accept, so a request header named Accept replaces the default value.
            for (Map.Entry<String, String> header : request.getHeader().getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                JSONObject error = read(connection.getErrorStream());
                // For example, a 404 with a JSON errors body gives status 404 with a body. When
                // there is no error stream, the body is null.
                throw new InvalidResponseException(status, error == null ? null : new ErrorResponseBody(error));
            }
            JSONObject body = read(connection.getInputStream());
            return new Response<GetDeviceInfoResponseBody>(body == null ? null : new GetDeviceInfoResponseBody(body));
        } finally {
            connection.disconnect();
        }
    }

    private JSONObject read(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            return (JSONObject) new JSONParser().parse(reader);
        } catch (ParseException e) {
            // Parse errors are rethrown as IOException, so callers deal with a single exception
            // type for unreadable replies.
            throw new IOException("invalid answer: " + e.getMessage());
        }
    }
}
