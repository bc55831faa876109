/*
 * Holds one name/value string pair taken from a plugin message; the constructor only runs both
 * setters, and either value can be reassigned later.
 */
package net.ixvino.artisdk.impl.plugin2;

public class PluginParam {
    private static final String TAG = "HDK:: " + PluginParam.class.getSimpleName();
    private String name;
    private String value;

    public PluginParam(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
