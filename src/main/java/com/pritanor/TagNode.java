/*
 * Plain holder pairing a tag string with its list of server nodes.
 */
package com.pritanor;

import java.util.ArrayList;

public class TagNode {
    public String tag;
    public ArrayList<ServerNode> serverNodes;
}
