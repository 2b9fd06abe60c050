// Stand-in for the Umeng push service's message: the title and text of its notification and its custom extras.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public Map<String, String> extra;
}
