/* Rows of string values, by namespace and key, that outlast a restart. */
package net.beltaza.invest.lib.storage;

import java.util.Map;

/** Where the plug-in keeps its data. */
public interface Storage {

    /** The row, or an empty map when there is none. */
    Map<String, String> read(String namespace, String key);

    void write(String namespace, String key, Map<String, String> row);

    void delete(String namespace, String key);

    /** Writes what has changed to disk. */
    void flush();

    void close();
}
