/*
 * Walks lock-free singly linked node chains and channel segments. findLastNode follows next links
 * to the tail and closes it. findSegmentAt advances from a start segment to the first segment that
 * is not removed and has an id at least the target, creating and linking missing successors
 * through the supplied factory. Both stop at the CLOSED symbol, which marks a closed chain.
 */
package app.core;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.channels.ChannelSegment;
import kotlin.jvm.functions.Function2;

public abstract class SegmentsKt {
   public static final Symbol CLOSED = new Symbol("CLOSED");

   public static final LockFreeNode findLastNode(LockFreeNode node) {
      LockFreeNode current = node;

      while(true) {
         Object next = LockFreeNode.getNextOrClosed(current);
         if (next == getCLOSED()) {
            return current;
         }

         LockFreeNode nextNode = (LockFreeNode)next;
         if (nextNode == null) {
            // When markAsClosed fails, the loop rereads next from the same node instead of
            // returning.
            if (current.markAsClosed()) {
               return current;
            }
         } else {
            current = nextNode;
         }
      }
   }

   public static final Symbol getCLOSED() {
      return CLOSED;
   }

   public static final Object findSegmentAt(ChannelSegment start, long id, Function2 createAfter) {
      ChannelSegment segment = start;
      // Removed segments are passed over even when their id already matches. Starting at id 3 with
      // target 5, the loop moves to 4, then 5, creating either if absent.
      while (segment.id < id || segment.isRemoved()) {
         Object next = LockFreeNode.getNextOrClosed(segment);
         if (next == getCLOSED()) {
            // On a closed chain the caller gets CLOSED wrapped in SegmentResult instead of a
            // segment.
            return SegmentResult.of(CLOSED);
         }

         ChannelSegment nextSegment = (ChannelSegment)next;
         if (nextSegment == null) {
            // no successor yet: create one and try to link it
            nextSegment = (ChannelSegment)createAfter.invoke(segment.id + 1L, segment);
            if (!segment.trySetNext(nextSegment)) {
               // If linking fails, the loop rereads next from the same segment and the created
               // segment is not used.
               continue;
            }
            // A segment already marked removed is asked to remove itself once it has a linked
            // successor.
            if (segment.isRemoved()) {
               segment.remove();
            }
         }
         segment = nextSegment;
      }
      return SegmentResult.of(segment);
   }
}
