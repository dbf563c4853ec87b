/*
 * Maps integer keys to messages through a flat, serializable bucket table. The building
 * constructor moves unindexable items out, counts how often each key occurs, and files each key
 * group of each item under its rarest key as a (key, item index) pair. Pairs are grouped by key &
 * mask, stored flat in pairs, with each bucket's start kept in offsets. writeTo and read
 * round-trip the three lists behind a flags byte. filter uses a fresh id from the shared counter,
 * builds and caches a MessageBucket per key on first use, and runs the ItemFilter at most once per
 * key per call.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageIndex {
   /**
    * Lazily filled cache keyed by exact key, not by bucket slot; only keys that had matching pairs
    * are stored.
    */
   public final Map<Integer, MessageBucket> buckets = new ConcurrentHashMap<>();
   /**
    * One entry per bucket slot, each an index into pairs. Slot i spans up to the next slot's
    * offset, or to pairs.size() for the last slot, and empty slots repeat the next offset.
    */
   public final List<Integer> offsets;
   /**
    * Flat sequence of (key, item index) pairs, two entries per pair, sorted by bucket slot.
    */
   public final List<Integer> pairs;
   public final List<SerializableMessage> items;
   /**
    * Shared across all instances; incrementAndGet makes the first generation 2, so none equals the
    * -1 given to new buckets.
    */
   public static final AtomicInteger NEXT_ID = new AtomicInteger(1);

   /**
    * Smears the highest set bit of v - 1 downward, then adds one. For example 5 becomes 4, then 7,
    * then 8, while an exact power such as 8 stays 8. An input of 0 yields 0, which callers guard
    * with Math.max.
    */
   public static int nextPowerOfTwo(int v) {
      --v;
      v |= (v >> 1);
      v |= (v >> 2);
      v |= (v >> 4);
      v |= (v >> 8);
      v |= (v >> 16);
      return v + 1;
   }

   public static int nextId() {
      return NEXT_ID.incrementAndGet();
   }

   public MessageIndex(List<SerializableMessage> items, List<Integer> pairs, List<Integer> offsets) {
      this.items = items;
      this.pairs = pairs;
      this.offsets = offsets;
   }

   /**
    * Removes unindexable items from the caller's list and appends them to unindexed, so the item
    * indices stored in pairs refer to the pruned list. If cancelled partway through, items stays
    * partly pruned and pairs and offsets are empty.
    */
   public MessageIndex(List<SerializableMessage> items, List<SerializableMessage> unindexed, CancelSignal cancelSignal) {
      this.items = items;
      buckets.clear();

      List<int[][]> allKeys = new ArrayList<>(items.size());
      int totalKeyGroups = 0;
      int totalKeys = 0;

      // Keys are folded modulo this capacity, so distinct keys can share a count and the
      // frequencies are estimates; the lookup below uses the same fold.
      int frequencyCapacity = Math.max(256, nextPowerOfTwo(items.size() * 2));
      Map<Integer, Integer> keyFrequencies = new HashMap<>(frequencyCapacity);
      Iterator<SerializableMessage> i = items.iterator();
      while (i.hasNext()) {
         if (cancelSignal.isCancelled()) {
            this.pairs = new ArrayList<>(0);
            this.offsets = new ArrayList<>(0);
            return;
         }
         SerializableMessage item = i.next();
         if (item.isUnindexable()) {
            unindexed.add(item);
            i.remove();
            continue;
         }
         int[][] indexableKeys = item.getHashKeys();
         allKeys.add(indexableKeys);
         totalKeyGroups += indexableKeys.length;

         for (int[] keys : indexableKeys) {
            totalKeys += keys.length;

            for (int key : keys) {
               key %= frequencyCapacity;
               Integer frequency = keyFrequencies.get(key);
               keyFrequencies.put(key, frequency != null ? frequency + 1 : 1);
            }
         }
      }
      // The power-of-two length lets key & bucketsHash pick a slot: 3 key groups give length 4 and
      // mask 3, so key 13 lands in slot 1.
      int bucketsLength = Math.max(2, nextPowerOfTwo(totalKeyGroups));
      int bucketsHash = bucketsLength - 1;
      List<List<int[]>> indexes = new ArrayList<>(bucketsLength);
      for (int i1 = 0; i1 < bucketsLength; i1 = i1 + 1) {
         indexes.add(new ArrayList<>());
      }
      int totalPairs = 0;

      for (int i2 = 0; i2 < allKeys.size(); i2 = i2 + 1) {
         int[][] allKeysWrap = allKeys.get(i2);
         for (int[] keys : allKeysWrap) {
            // Starting above any possible count makes the first key always win. A count of 1 means
            // only this occurrence, so the search stops early. An empty group keeps bestKey 0,
            // which is why filter also checks key 0.
            int bestFrequency = totalKeys + 1;
            int bestKey = 0;
            for (int key : keys) {
               Integer frequency = keyFrequencies.get(key % frequencyCapacity);
               if (frequency == null) {
                  frequency = 0;
               }
               if (frequency < bestFrequency) {
                  if (frequency == 1) {
                     bestKey = key;
                     break;
                  }
                  bestFrequency = frequency;
                  bestKey = key;
               }
            }
            indexes.get(bestKey & bucketsHash).add(new int[]{bestKey, i2});
            totalPairs += 1;
         }
      }
      allKeys.clear();
      keyFrequencies.clear();

      this.offsets = new ArrayList<>(bucketsLength);
      this.pairs = new ArrayList<>(totalPairs);

      // pos advances by two per pair, so each recorded offset is the pairs index of the slot's
      // first key.
      int pos = 0;
      for (int i2 = 0; i2 < indexes.size(); i2 = i2 + 1) {
         List<int[]> perBucket = indexes.get(i2);
         this.offsets.add(pos);
         for (int[] pair : perBucket) {
            pos += 2;
            this.pairs.add(pair[0]);
            this.pairs.add(pair[1]);
         }
      }
      indexes.clear();
   }

   /**
    * Must stay in step with writeTo: one flags byte, plus each non-empty section.
    */
   public int getSerializedSize() {
      int size = 1;// Flags
      if ((items != null) && (items.size() > 0)) {
         size += CodedSize.varIntSize(items.size());
         for (SerializableMessage item : items) {
            size += item.getSerializedSize();
         }
      }
      if ((pairs != null) && (pairs.size() > 0)) {
         size += CodedSize.intArraySize(pairs.stream().mapToInt(Integer::intValue).toArray());
      }
      if ((offsets != null) && (offsets.size() > 0)) {
         size += CodedSize.intArraySize(offsets.stream().mapToInt(Integer::intValue).toArray());
      }
      return size;
   }

   public boolean hasItems() {
      return (items != null) && (items.size() > 0);
   }

   public void writeTo(BinaryBuffer stream) {
      // Writes flags as 0 first, then passes the real bits to finishLengthPrefix, because the bits
      // are only known once the optional sections have been written.
      int prefix = stream.beginLengthPrefix();
      byte flags = 0;
      stream.writeFlags(flags);
      if ((items != null) && (items.size() > 0)) {
         flags |= (byte) 1;
         stream.writeCount(items.size());
         for (SerializableMessage item : items) {
            item.writeTo(stream);
         }
      }
      if ((pairs != null) && (pairs.size() > 0)) {
         flags |= (byte) 2;
         stream.writeIntArray(pairs.stream().mapToInt(Integer::intValue).toArray());
      }
      if ((offsets != null) && (offsets.size() > 0)) {
         flags |= (byte) 4;
         stream.writeIntArray(offsets.stream().mapToInt(Integer::intValue).toArray());
      }
      stream.finishLengthPrefix(prefix, flags);
   }

   public interface MessageReader {
      SerializableMessage read(BinaryBuffer stream);
   }

   /**
    * Bits 1, 2 and 4 mark items, pairs and offsets; an absent section becomes an empty list rather
    * than null.
    */
   public static MessageIndex read(BinaryBuffer stream, MessageReader reader) {
      int flags = stream.readFlags();
      List<SerializableMessage> items;
      List<Integer> pairs;
      List<Integer> offsets;

      if ((flags & 1) == 1) {
         int count = stream.readCount();
         items = new ArrayList<>(count);
         for (int i = 0; i < count; i = i + 1) {
            items.add(reader.read(stream));
         }
      } else {
         items = new ArrayList<>(0);
      }
      if ((flags & 2) == 2) {
         int[] values = stream.readIntArray();
         pairs = new ArrayList<>(values.length);
         for (int i : values) {
            pairs.add(i);
         }
      } else {
         pairs = new ArrayList<>(0);
      }
      if ((flags & 4) == 4) {
         int[] values = stream.readIntArray();
         offsets = new ArrayList<>(values.length);
         for (int i : values) {
            offsets.add(i);
         }
      } else {
         offsets = new ArrayList<>(0);
      }
      return new MessageIndex(items, pairs, offsets);
   }

   /**
    * Returns false only when a cached or newly built bucket holds an item the filter rejects.
    * Missing slots, empty offsets, an Integer.MAX_VALUE offset or no exact key match all return
    * true without caching anything.
    */
   public final boolean updateBucket(int key, int generation, ItemFilter cb) {
      MessageBucket bucket = this.buckets.get(key);

      if (bucket == null) {
         int offset = -1;
         // Relies on offsets having a power-of-two size, as the building constructor produces.
         // With empty offsets the mask is -1, and the range check below sends the call to the
         // early return.
         int index = key & (offsets.size() - 1);

         if ((index < offsets.size()) && (index >= 0)) {
            offset = offsets.get(index);
         }
         if ((offset == Integer.MAX_VALUE) || (offset == -1)) {
            return true;
         }
         int end;

         if (index == (offsets.size() - 1)) {
            end = pairs.size();
         } else {
            end = offsets.get(index + 1);
         }
         List<SerializableMessage> pairItems = (end > offset) ? new ArrayList<>((end - offset) / 2) : new ArrayList<>();

         while (offset < end) {
            int pair = pairs.get(offset);
            // A slot mixes every key with the same masked bits, so only exact key matches are
            // collected.
            if (pair == key) {
               pairItems.add(items.get(pairs.get(offset + 1)));
            }
            offset += 2;
         }
         if (pairItems.size() == 0) {
            return true;
         }
         // generation -1 never matches a real one, so a new bucket is always checked
         bucket = new MessageBucket(pairItems, -1);
         this.buckets.put(key, bucket);
      }
      if (bucket.generation != generation) {
         // The generation is stored before testing, so the same key seen again in one filter call
         // is skipped. A bucket that failed is not tested again until a new generation arrives.
         bucket.generation = generation;
         List<SerializableMessage> pairItems = bucket.items;

         for (int i = 0; i < pairItems.size(); i = i + 1) {
            SerializableMessage message = pairItems.get(i);
            if (!cb.matches(message)) {
               if (i > 0) {
                  // bubble up
                  Collections.swap(pairItems, i, i - 1);
               }
               // Swapping the rejecting item one place forward makes items that often fail get
               // tested earlier in later calls.
               return false;
            }
         }
      }
      return true;
   }

   public interface ItemFilter {
      boolean matches(SerializableMessage item);
   }

   /**
    * Stops at the first key whose bucket rejects an item; the ItemFilter's side effects carry any
    * result. Key 0 is checked last because key groups without keys were filed under it.
    */
   public void filter(int[] keys, ItemFilter cb) {
      int generation = nextId();

      for (int key : keys) {
         if (!updateBucket(key, generation, cb)) {
            return;
         }
      }
      updateBucket(0, generation, cb);
   }

   public void clear() {
      // Any exception from clearing, such as with an unmodifiable list, is swallowed, and the
      // lists after it stay uncleared.
      try {
         if (items != null) {
            items.clear();
         }
         if (pairs != null) {
            pairs.clear();
         }
         if (offsets != null) {
            offsets.clear();
         }
      } catch (Throwable e) {
         // ignored
      }
   }

   /**
    * Returns the live list, which the building constructor may have pruned.
    */
   public List<SerializableMessage> getItems() {
      return this.items;
   }
}
