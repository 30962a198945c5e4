/*
 * Keeps a per-player cache of InvestData in front of the Storage namespace "invest", which holds
 * one row of string values per player UUID. get loads an entry on first access, save writes the
 * row or deletes it, unload saves then evicts, and saveAll writes every cached entry then flushes.
 * reset and addExtraMax change the cached object when the player is loaded, and otherwise edit the
 * stored row so offline players can be changed.
 */
package net.beltaza.invest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.invest.lib.storage.Storage;

/** Loads, caches and persists investments and pending income. */
public final class InvestStore {

    private static final String NAMESPACE = "invest";

    private final Storage storage;
    private final Map<UUID, InvestData> cache = new ConcurrentHashMap<>();

    public InvestStore(Storage storage) {
        this.storage = storage;
    }

    public InvestData get(UUID uuid) {
        // computeIfAbsent loads from storage only when the UUID is not cached. With no stored row
        // the entry keeps InvestData's defaults.
        return cache.computeIfAbsent(uuid, this::load);
    }

    /** Every currently loaded entry. */
    public Map<UUID, InvestData> loaded() {
        // Returns the live cache map itself, not a copy.
        return cache;
    }

    private InvestData load(UUID uuid) {
        InvestData data = new InvestData();
        Map<String, String> row = storage.read(NAMESPACE, uuid.toString());
        if (!row.isEmpty()) {
            data.setInvested(number(row.get("invested")));
            data.setPending(number(row.get("pending")));
            data.setExtraMax(number(row.get("extra-max")));
            data.setAutoCollect(Boolean.parseBoolean(row.getOrDefault("auto-collect", "false")));
        }
        return data;
    }

    /**
     * A null, empty or unparseable value reads as 0, so a damaged row loads as zeros instead of
     * failing.
     */
    private static double number(String raw) {
        if (raw == null || raw.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /** Saves one entry. An entry without any data is cleared from storage. */
    public void save(UUID uuid) {
        InvestData data = cache.get(uuid);
        if (data == null) {
            return;
        }
        // When data.empty() reports true, the row is deleted instead of being written.
        if (data.empty()) {
            storage.delete(NAMESPACE, uuid.toString());
            return;
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("invested", String.valueOf(data.invested()));
        row.put("pending", String.valueOf(data.pending()));
        row.put("extra-max", String.valueOf(data.extraMax()));
        row.put("auto-collect", String.valueOf(data.autoCollect()));
        storage.write(NAMESPACE, uuid.toString(), row);
    }

    /** Saves an entry and drops it from the cache. */
    public void unload(UUID uuid) {
        save(uuid);
        cache.remove(uuid);
    }

    /** Saves every loaded entry and flushes the storage. */
    public void saveAll() {
        // The weakly consistent keySet of ConcurrentHashMap lets saving proceed while entries are
        // added or removed.
        for (UUID uuid : cache.keySet()) {
            save(uuid);
        }
        storage.flush();
    }

    /** Wipes an investment directly in storage, even if the player is offline. */
    public double reset(UUID uuid) {
        // A cached entry is changed and saved through the cache, because a direct storage delete
        // would be overwritten by that entry's next save. The method returns the amount that was
        // invested.
        InvestData loaded = cache.get(uuid);
        if (loaded != null) {
            double lost = loaded.invested();
            loaded.setInvested(0);
            loaded.setPending(0);
            save(uuid);
            return lost;
        }
        // Offline: read the old amount, then clear the amounts in the row and keep the extra limit
        // and auto-collect, as a cached entry does. A row left with nothing is deleted.
        Map<String, String> row = new HashMap<>(storage.read(NAMESPACE, uuid.toString()));
        double lost = number(row.get("invested"));
        if (number(row.get("extra-max")) <= 0 && !Boolean.parseBoolean(row.get("auto-collect"))) {
            storage.delete(NAMESPACE, uuid.toString());
            return lost;
        }
        row.put("invested", "0.0");
        row.put("pending", "0.0");
        storage.write(NAMESPACE, uuid.toString(), row);
        return lost;
    }

    /** Adds to a player's personal extra limit, directly in storage when needed. */
    public void addExtraMax(UUID uuid, double amount) {
        InvestData loaded = cache.get(uuid);
        if (loaded != null) {
            loaded.setExtraMax(loaded.extraMax() + amount);
            save(uuid);
            return;
        }
        // Edits a copy of the stored row. The putIfAbsent calls complete a new row: with no row
        // and an amount of 500, it stores extra-max 500.0 with zero amounts and auto-collect
        // false.
        Map<String, String> row = new HashMap<>(storage.read(NAMESPACE, uuid.toString()));
        row.put("extra-max", String.valueOf(number(row.get("extra-max")) + amount));
        row.putIfAbsent("invested", "0.0");
        row.putIfAbsent("pending", "0.0");
        row.putIfAbsent("auto-collect", "false");
        storage.write(NAMESPACE, uuid.toString(), row);
    }
}
