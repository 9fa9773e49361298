/*
 * Gives each movable item a slot index, keeping any item that already sits in an allowed slot. The
 * last entry of itemTypes is the focal item and gets no index; its locked slot, when given, is
 * checked and cleared first. A first pass records existing positions, then a second pass fills the
 * gaps, and the shared taken set stops two items from getting the same slot.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SlotAssigner {
    public static final SlotAssigner INSTANCE = new SlotAssigner();

    /**
     * @param itemTypes     ordered item type identifiers, the focal icon LAST
     * @param currentSlots   index → item type currently in each slot (null = empty)
     * @param focalSlot      locked slot for the focal app, or null
     * @param blockedSlots   slot indices off-limits for movable items
     * @return               slot index for each remaining item, in order
     */
    public List<Integer> assignSlots(
            List<String> itemTypes,
            List<String> currentSlots,
            Integer focalSlot,
            Set<Integer> blockedSlots) {
        int size = itemTypes.size();
        // Accepts 1 to 5 distinct item types; any other input fails through ArgumentErrors. A
        // single type leaves no movable items and yields an empty list.
        if (1 <= size && size < 6 && ListUtils.distinct(itemTypes).size() == itemTypes.size()) {
            List<String> working = ListUtils.toMutableList(currentSlots);
            if (focalSlot != null) {
                int focal = focalSlot.intValue();
                // The locked slot must be a valid index into currentSlots and must hold the focal
                // item. Once cleared, it counts as empty in the free-slot search unless
                // blockedSlots holds it.
                if (focal < 0 || focal >= working.size()
                        || !Checks.areEqual(working.get(focal), ListUtils.last(itemTypes))) {
                    ArgumentErrors.fail("Failed requirement.");
                    return null;
                }
                working.set(focal, null);
            }
            Iterable<String> movable = itemTypes.subList(0, size - 1);
            Map<String, Integer> slotsFound = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(
                    MapUtils.mapCapacity(ListUtils.collectionSizeOrDefault(movable, 10)), 16));
            // Items that already sit in a usable slot keep it
            for (String type : movable) {
                Integer match = null;
                // Records the first index yielded that is unblocked and holds this type. Because
                // the types are distinct, no two items can record the same slot.
                for (Object candidate : CollectionUtils2.getLastIndices(working)) {
                    int index = ((Number) candidate).intValue();
                    if (!blockedSlots.contains(index) && Checks.areEqual(working.get(index), type)) {
                        match = (Integer) candidate;
                        break;
                    }
                }
                slotsFound.put(type, match);
            }
            // Seeded with every kept slot. It may also hold null for items that had no slot, and
            // null never equals an index.
            Set<Integer> taken = ListUtils.toMutableSet(ListUtils.toList(slotsFound.values()));
            List<Integer> result = new ArrayList<>(ListUtils.collectionSizeOrDefault(movable, 10));
            // Example: itemTypes [a, b, f], currentSlots [null, b, x, f], focalSlot 3 and
            // blockedSlots {3}. b keeps slot 1, a sees free slots 0 and 2 and prefers the empty 0,
            // so the result is [0, 1].
            for (String type : movable) {
                Integer existing = slotsFound.get(type);
                int slot;
                if (existing == null) {
                    // Rebuilt for each item, because taken grows as earlier items are placed.
                    List<Integer> free = new ArrayList<>();
                    for (Object candidate : CollectionUtils2.getLastIndices(working)) {
                        int index = ((Number) candidate).intValue();
                        if (!taken.contains(index) && !blockedSlots.contains(index)) {
                            free.add((Integer) candidate);
                        }
                    }
                    // Prefer an empty free slot, otherwise take the first free one
                    Integer empty = null;
                    for (Integer index : free) {
                        if (working.get(index.intValue()) == null) {
                            empty = index;
                            break;
                        }
                    }
                    if (empty != null) {
                        slot = empty;
                    } else {
                        // With no empty free slot, the first free slot is used even though it
                        // currently holds some other type.
                        Integer first = (Integer) ListUtils.firstOrNull(free);
                        if (first == null) {
                            throw new NotEnoughSlotsException();
                        }
                        slot = first;
                    }
                    if (!taken.add(slot)) {
                        Requirements.fail("Check failed.");
                        return null;
                    }
                } else {
                    slot = existing.intValue();
                }
                result.add(slot);
            }
            return result;
        }
        ArgumentErrors.fail("Failed requirement.");
        return null;
    }


    public static final class NotEnoughSlotsException extends IllegalStateException {
        public NotEnoughSlotsException() {
            super("Not enough empty slots");
        }
    }
}
