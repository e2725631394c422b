/*
 * Plain holder of one server node's address fields, enabled flag, base URL and service names.
 */
package com.pritanor;

import java.util.ArrayList;

public class ServerNode {
    public boolean isEnable = true;
    public String node_id;
    public String ip_addr;
    public String c_host;
    public String c_domain;
    public String c_port;
    public String baseUrl;
    public ArrayList<String> services;
}
