/*
 * Builds lazy IterableSource sequences from arrays, iterators, generator functions and nested
 * sequences. The seedless generator and the iterator adapter are wrapped by constrainOnce, while
 * the seeded generator is not. transform and flatten chain a mapping onto an existing sequence.
 */
package app.core;

import kotlin.sequences.EmptySequence;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class SequenceBuilder extends AbstractWrapper {

    public static IterableSource emptySequence() {
        return EmptySequence.INSTANCE;
    }

    public static final IterableSource flatten(
            IterableSource sequence) {
        Intrinsics.checkNotNullParameter(sequence,
                "<this>");
        // Each element is cast to IterableSource and replaced by its iterator, through transform.
        return transform(sequence, (Function1) IteratorMapper.INSTANCE);
    }

    public static IterableSource constrainOnce(
            IterableSource sequence) {
        Intrinsics.checkNotNullParameter(sequence,
                "<this>");
        // Returns an already constrained sequence as is, so it is never wrapped twice.
        return (IterableSource) (sequence instanceof ConstrainedOnce ?
                sequence :
                new ConstrainedOnce(sequence));
    }

    public static IterableSource generateSequence(
            Function0 nextFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");

        // Adapts the no-argument generator to a one-argument next step by ignoring the previous
        // value.
        final class NextAdapter extends Lambda implements Function1 {
            public final Object invoke(Object it) {
                Intrinsics.checkNotNullParameter(it, "it");
                return nextFunction.invoke();
            }

            NextAdapter() {
                super(1);
            }
        }

        // nextFunction supplies the first value and, through NextAdapter, every later one.
        return constrainOnce((IterableSource) (new GeneratorSequence(nextFunction, new NextAdapter())));
    }

    public static IterableSource sequenceOf(Object... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // Zero elements yield the shared empty sequence instead of an array-backed one.
        return elements.length == 0 ? emptySequence() : IntSearch.asSequence(elements);
    }

    public static final IterableSource transform(IterableSource sequence, Function1 transformer) {
        // A TransformingSequence composes the new mapping itself; any other sequence gets a
        // MappedSequence that pairs IdentityMapper with the transformer.
        return (sequence instanceof TransformingSequence ? ((TransformingSequence) sequence).transform(transformer) : (IterableSource) (new MappedSequence(sequence, (Function1) IdentityMapper.INSTANCE, transformer)));
    }

    public static IterableSource generateSequence(Object seed, Function1 nextFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");

        final class SeedSupplier extends Lambda implements Function0 {
            public final Object invoke() {
                return seed;
            }

            SeedSupplier() {
                super(0);
            }
        }

        // A null seed yields the empty sequence and nextFunction is never called; otherwise the
        // first element is the captured seed.
        return (IterableSource) (seed == null ?
                EmptySequence.INSTANCE :
                new GeneratorSequence(new SeedSupplier(), nextFunction));
    }

    public static IterableSource asSequence(Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        // The anonymous source hands out the same iterator on every call, so a second pass would
        // find it already consumed.
        return constrainOnce((IterableSource) (new IterableSource() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        }));
    }
}
