/*
 * A single callback that takes the name of the service that answered and its reply as a raw,
 * untyped Map.
 */
package com.obvaren.gespage.interfaces.cocad;

import com.obvaren.gespage.impl.constant.CocadWebServiceName;

import java.util.Map;

/**
 * Listener of the Cocad server's replies: CocadJSONTask hands each reply to fireEvent.
 */
public interface ICocadWebService {
    void fireEvent(CocadWebServiceName event, Map result);
}
