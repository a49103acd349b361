/*
 * Fetches the device information over REST, with a header carrying the product id given at
 * construction, and returns the response body. Any exception is logged, with status code and error
 * list for invalid responses, and turned into a null result. getDeviceDescription narrows that
 * body to its description and passes the null through.
 */
package com.obvaren.gespage.system;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.BasicRestContext;
import com.obvaren.gespage.impl.wrapper.common.ErrorResponseBody;
import com.obvaren.gespage.impl.wrapper.common.InvalidResponseException;
import com.obvaren.gespage.impl.wrapper.common.Request;
import com.obvaren.gespage.impl.wrapper.common.RequestHeader;
import com.obvaren.gespage.impl.wrapper.common.Response;
import com.obvaren.gespage.impl.wrapper.rws.property.DeviceProperty;
import com.obvaren.gespage.impl.wrapper.rws.property.GetDeviceInfoResponseBody;

import java.io.IOException;

public class MachineInformation {

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    private final String productId;

    public MachineInformation(String productId) {
        this.productId = productId;
    }

    /**
     * Returns null whenever the fetch failed, so callers must check it.
     */
    public GetDeviceInfoResponseBody.DeviceDescription getDeviceDescription() {
        GetDeviceInfoResponseBody machineInfo = getMachineInfo();
        if (null != machineInfo) {
            return machineInfo.getDeviceDescription();
        }
        return null;
    }

    /**
     * Builds a new request, REST context and DeviceProperty on every call, so nothing is kept
     * between calls.
     */
    public GetDeviceInfoResponseBody getMachineInfo() {
        // ヘッダ情報を設定
        RequestHeader header = getRequestHeader();
        Request request = new Request();
        request.setHeader(header);

        BasicRestContext restContext = new BasicRestContext();
        DeviceProperty deviceProperty = new DeviceProperty(restContext);
        Response<GetDeviceInfoResponseBody> response;
        try {
            response = deviceProperty
                    .getDeviceInfo(request);
        } catch (InvalidResponseException e) {
            logOutputErrorResponse(e);
            Logs.error(className, "getMachineInfo", "error =" + e.getMessage());
            return null;
        } catch (IOException e) {
            logOutputErrorResponse(e);
            return null;
        } catch (Exception x) {
            logOutputErrorResponse(x);
            return null;
        }
        GetDeviceInfoResponseBody body = response.getBody();
        Logs.error(className, "getMachineInfo", "body = " + body);
        return body;
    }

    /**
     * The header carries the product id fixed at construction under the X-Application-Id key.
     */
    private RequestHeader getRequestHeader() {
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", productId);
        return header;
    }

    /**
     * For an invalid response, writes the status code and then one line per error as id and
     * message; for example status 400 with one error gives "Request failed.", "  Error code = 400"
     * and "    id : message" on three lines.
     */
    private void logOutputErrorResponse(Exception e) {
        if (e instanceof InvalidResponseException) {
            InvalidResponseException invalidResponse = (InvalidResponseException) e;
            Logs.error(className, "logOutputErrorResponse", invalidResponse.toString());

            StringBuffer sb = new StringBuffer();
            sb.append("Request failed.").append('\n');
            sb.append("  ").append("Error code = ")
                    .append(invalidResponse.getStatusCode()).append('\n');
            // The error list is read only when the response has a body.
            if (invalidResponse.hasBody()) {
                ErrorResponseBody errBody = invalidResponse.getBody();
                for (ErrorResponseBody.Errors err : errBody.getErrors()) {
                    sb.append("    ").append(err.getMessageId()).append(" : ")
                            .append(err.getMessage()).append('\n');
                }
            }


            Logs.error(className, "logOutputErrorResponse", sb.toString());
        } else {
            Logs.error(className, "logOutputErrorResponse", e.getMessage());
        }
    }
}
