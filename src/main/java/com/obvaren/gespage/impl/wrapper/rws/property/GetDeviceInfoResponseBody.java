/*
 * Wraps the parsed device-info JSON and keeps only device_description and its serial_number.
 * Absent objects or keys leave null fields instead of throwing.
 */
package com.obvaren.gespage.impl.wrapper.rws.property;

import org.json.simple.JSONObject;

/**
 * Body of the device information: {"device_description":{"serial_number":..}}.
 */
public class GetDeviceInfoResponseBody {
    private final DeviceDescription mDeviceDescription;

    public GetDeviceInfoResponseBody(JSONObject json) {
        JSONObject description = (JSONObject) json.get("device_description");
        // A missing device_description leaves getDeviceDescription null, which
        // SetupRequestReceiver checks before it reads a serial.
        mDeviceDescription = description == null ? null : new DeviceDescription(description);
    }

    public DeviceDescription getDeviceDescription() {
        return mDeviceDescription;
    }

    @Override
    public String toString() {
        // Nests the description's own text, for example {deviceDescription={serialNumber=X1}}.
        return "{deviceDescription=" + mDeviceDescription + "}";
    }

    public static class DeviceDescription {
        private final String mSerialNumber;

        DeviceDescription(JSONObject json) {
            mSerialNumber = (String) json.get("serial_number");
        }

        public String getSerialNumber() {
            return mSerialNumber;
        }

        @Override
        public String toString() {
            return "{serialNumber=" + mSerialNumber + "}";
        }
    }
}
