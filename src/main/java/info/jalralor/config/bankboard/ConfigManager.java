/*
 * Reads the board configuration from an XML file into one shared list and answers lookups by MAC
 * address. getManager creates the single instance on first use. The list starts empty, so load
 * must run before getAllConfigs or getConfig return any board. Errors in the XML itself or in any
 * attribute value surface as ConfigurationParsingFailed.
 */
package info.jalralor.config.bankboard;

import info.jalralor.controller.IPAddress;
import info.jalralor.controller.MACAddress;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the configured boards of this installation, read from an XML file with one device
 * element per board (format in README.md).
 */
public class ConfigManager {
    /**
     * The configuration file, in the working directory.
     */
    public static final String FILE_NAME = "devices.xml";

    private static ConfigManager manager;

    private List<DeviceConfig> configs = new ArrayList<>();

    private ConfigManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized ConfigManager getManager() {
        if (manager == null) {
            manager = new ConfigManager();
        }
        return manager;
    }

    /**
     * Replaces the configured boards with those of the file. On any error no board stays
     * configured.
     */
    public void load(File file) throws Exceptions.ConfigurationParsingFailed,
            Exceptions.WrongDeviceSettings {
        configs = new ArrayList<>();
        // Boards are gathered apart and swapped in only after every device element parsed, so a
        // throw midway never leaves a partial list.
        List<DeviceConfig> result = new ArrayList<>();
        NodeList devices;
        try {
            devices = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file).getElementsByTagName("device");
        } catch (Exception e) {
            throw new Exceptions.ConfigurationParsingFailed(e);
        }
        for (int i = 0; i < devices.getLength(); i++) {
            Element d = (Element) devices.item(i);
            try {
                // An absent attribute reads as an empty string, so a missing or empty ip gives a
                // null address.
                String ip = d.getAttribute("ip");
                // Only the exact value yes turns a flag on. A missing numeric attribute reads as
                // an empty string, which parseInt rejects, failing the whole load.
                result.add(new DeviceConfig(
                        texts(d, "currency"),
                        texts(d, "info"),
                        MACAddress.parse(d.getAttribute("mac")),
                        Integer.parseInt(d.getAttribute("digitCount")),
                        Integer.parseInt(d.getAttribute("dotPosition")),
                        "yes".equals(d.getAttribute("creepingLine")),
                        Integer.parseInt(d.getAttribute("creepingLineLength")),
                        ip.isEmpty() ? null : IPAddress.parse(ip),
                        texts(d, "cross"),
                        Integer.parseInt(d.getAttribute("crossDigitCount")),
                        Integer.parseInt(d.getAttribute("crossDotPosition")),
                        "yes".equals(d.getAttribute("disableBroadcast"))));
            } catch (RuntimeException e) {
                // Bad numbers, MAC or IP address
                throw new Exceptions.ConfigurationParsingFailed(e);
            }
        }
        configs = result;
    }

    /**
     * Collects the text of every matching descendant in document order; no match gives an empty
     * list.
     */
    private static List<String> texts(Element parent, String tag) {
        List<String> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add(nodes.item(i).getTextContent());
        }
        return result;
    }

    /**
     * A read-only view of the current list; since load swaps in a new list, a view taken earlier
     * keeps the old boards.
     */
    public List<DeviceConfig> getAllConfigs() {
        return Collections.unmodifiableList(configs);
    }

    /**
     * Returns the first board with this MAC. MACAddress compares normalized text, so
     * 02-00-00-00-00-01 matches 02:00:00:00:00:01.
     */
    public DeviceConfig getConfig(MACAddress mac) throws Exceptions.DeviceNotFound {
        for (DeviceConfig c : configs) {
            if (c.getMACAddress().equals(mac)) {
                return c;
            }
        }
        throw new Exceptions.DeviceNotFound(String.valueOf(mac));
    }
}
