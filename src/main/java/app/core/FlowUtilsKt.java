/*
 * Static facade over flow operations: every method forwards its arguments unchanged to a helper
 * class such as FlowBuffers, FlowChannels, FlowOperators, FlowTerminals or SharedStateFlows, and
 * returns whatever that helper returns. The class is abstract and holds no state, so it is never
 * instantiated and adds no checks of its own; validation and null handling happen in the helpers.
 * Operators that build flows return a FlowSource that can be passed to further calls here.
 * Terminal operations take a Continuation instead, and launchIn, stateIn and shareIn tie a flow to
 * a CoroutineScope.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;

public abstract class FlowUtilsKt {
   /**
    * The single-argument overload sets no capacity or overflow policy here; it uses whatever
    * FlowBuffers.buffer(flow) applies.
    */
   public static final FlowSource buffer(FlowSource flow) {
      return FlowBuffers.buffer(flow);
   }

   public static final FlowSource flatMapLatest(FlowSource flow, Function3 transform) {
      return FlowChannels.flatMapLatest(flow, transform);
   }

   public static final FlowSource combine(FlowSource flow, FlowSource flow2, Function3 transform) {
      return FlowZips.combine(flow, flow2, transform);
   }

   /**
    * Only void member: it takes no Continuation, and any result of the channel helper is dropped.
    */
   public static final void consumeAll(FlowCollector collector) {
      FlowChannels.consumeAll(collector);
   }

   public static final FlowSource channelFlow(Function2 block) {
      return FlowFactory.channelFlow(block);
   }

   /**
    * Terminal form: the Continuation comes last and the return type is Object, the shape of a
    * suspending function called from Java, and the helper's return value is passed back as is.
    */
   public static final Object collect(FlowSource flow, Function2 action, Continuation continuation) {
      return FlowCollectors.collect(flow, action, continuation);
   }

   public static final FlowSource distinctUntilChanged(FlowSource flow) {
      return DistinctFlowUtils.distinctUntilChanged(flow);
   }

   /**
    * single, last, first and reduce all go to FlowTerminals, so their rules for empty or
    * multi-element flows live there.
    */
   public static final Object single(FlowSource flow, Continuation continuation) {
      return FlowTerminals.single(flow, continuation);
   }

   public static final FlowSource map(FlowSource flow, Function2 transform) {
      return FlowOperators.map(flow, transform);
   }

   /**
    * Takes and returns the kotlinx SharedFlow type rather than FlowSource.
    */
   public static final SharedFlow mapShared(SharedFlow flow, Function2 mapper) {
      return SharedStateFlows.mapShared(flow, mapper);
   }

   /**
    * Of the two emitAll overloads, this one takes a FlowSource and goes to FlowCollectors; the one
    * taking an InboundChannel goes to FlowEmitters.
    */
   public static final Object emitAll(FlowCollector collector, FlowSource flow, Continuation continuation) {
      return FlowCollectors.emitAll(collector, flow, continuation);
   }

   public static final FlowSource asFlow(Iterable iterable) {
      return FlowFactory.asFlow(iterable);
   }

   public static final FlowSource transformChannel(FlowSource flow, Function2 transform) {
      return FlowChannels.transformChannel(flow, transform);
   }

   public static final FlowSource zip(FlowSource flow, FlowSource flow2, Function3 transform) {
      return FlowZips.zip(flow, flow2, transform);
   }

   /**
    * Exposes a mutable flow under its read-only type; whether the result is a wrapper or the same
    * object is decided by SharedStateFlows.
    */
   public static final StateFlow asStateFlow(MutableStateFlow flow) {
      return SharedStateFlows.asStateFlow(flow);
   }

   public static final SharedFlow asSharedFlow(MutableSharedFlow flow) {
      return SharedStateFlows.asSharedFlow(flow);
   }

   /**
    * Bound to the given scope rather than to a Continuation; the returned Job is the one
    * FlowCollectors.launchIn produces.
    */
   public static final Job launchIn(FlowSource flow, CoroutineScope scope) {
      return FlowCollectors.launchIn(flow, scope);
   }

   public static final FlowSource scan(FlowSource flow, Object initial, Function3 operation) {
      return FlowAccumulators.scan(flow, initial, operation);
   }

   public static final FlowSource channelFlowBuilder(Function2 block) {
      return FlowFactory.channelFlowBuilder(block);
   }

   /**
    * capacity and the FlowProducer overflow argument reach FlowBuffers unchanged, with no range
    * check at this layer.
    */
   public static final FlowSource buffer(FlowSource flow, int capacity, FlowProducer onBufferOverflow) {
      return FlowBuffers.buffer(flow, capacity, onBufferOverflow);
   }

   /**
    * initialValue is an untyped Object, so nothing here ties it to the flow's element type.
    */
   public static final StateFlow stateIn(FlowSource flow, CoroutineScope scope, SharingStrategy started, Object initialValue) {
      return SharedStateFlows.stateIn(flow, scope, started, initialValue);
   }

   public static final Object last(FlowSource flow, Continuation continuation) {
      return FlowTerminals.last(flow, continuation);
   }

   public static final FlowSource filter(FlowSource flow, Function2 predicate) {
      return FlowFilters.filter(flow, predicate);
   }

   public static final FlowSource filterIndexed(FlowSource flow, Function3 predicate) {
      return FlowFilters.filterIndexed(flow, predicate);
   }

   /**
    * Unlike the other members this one is not final; mask and marker are passed through untouched,
    * and their meaning is decided by FlowBuffers.buffer.
    */
   public static FlowSource buffer(FlowSource flow, int capacity, FlowProducer onBufferOverflow, int mask, Object marker) {
      return FlowBuffers.buffer(flow, capacity, onBufferOverflow, mask, marker);
   }

   public static final FlowSource runningReduce(FlowSource flow, Function2 operation) {
      return FlowAccumulators.runningReduce(flow, operation);
   }

   public static final Object reduce(FlowSource flow, Function2 operation, Continuation continuation) {
      return FlowTerminals.reduce(flow, operation, continuation);
   }

   public static final FlowSource flowOf(Object value) {
      return FlowFactory.flowOf(value);
   }

   public static final FlowSource takeWhile(FlowSource flow, Function2 predicate) {
      return FlowOperators.takeWhile(flow, predicate);
   }

   public static final Object emitAll(FlowCollector collector, InboundChannel channel, Continuation continuation) {
      return FlowEmitters.emitAll(collector, channel, continuation);
   }

   public static final FlowSource flow(Function2 block) {
      return FlowFactory.flow(block);
   }

   public static final Object first(FlowSource flow, Continuation continuation) {
      return FlowTerminals.first(flow, continuation);
   }

   /**
    * Overload without an action: only the flow and the Continuation reach the helper.
    */
   public static final Object collect(FlowSource flow, Continuation continuation) {
      return FlowCollectors.collect(flow, continuation);
   }

   public static final FlowSource flowOn(FlowSource flow, CoroutineContext context) {
      return FlowBuffers.flowOn(flow, context);
   }

   public static final FlowSource accumulate(FlowSource flow) {
      return FlowAccumulators.accumulate(flow);
   }

   public static final FlowSource mapIndexed(FlowSource flow, Function3 transform) {
      return FlowOperators.mapIndexed(flow, transform);
   }

   public static final Object forEach(FlowSource flow, Function2 action, Continuation continuation) {
      return FlowTerminals.forEach(flow, action, continuation);
   }

   /**
    * count is passed as given; the result for zero or a negative count follows FlowOperators.take.
    */
   public static final FlowSource take(FlowSource flow, int count) {
      return FlowOperators.take(flow, count);
   }

   public static final Object emitTo(FlowSource flow, FlowCollector collector, Continuation continuation) {
      return FlowTransforms.emitTo(flow, collector, continuation);
   }

   public static final FlowSource receiveAsFlow(InboundChannel channel) {
      return FlowEmitters.receiveAsFlow(channel);
   }

   public static final FlowSource conflate(FlowSource flow) {
      return FlowBuffers.conflate(flow);
   }

   public static final FlowSource transform(FlowSource flow, Function3 transform) {
      return FlowTransforms.transform(flow, transform);
   }

   public static final FlowSource fold(FlowSource flow, Object initial, Function3 operation) {
      return FlowAccumulators.fold(flow, initial, operation);
   }

   /**
    * replay is an int passed straight through, whereas stateIn takes an initial value instead of a
    * replay count.
    */
   public static final SharedFlow shareIn(FlowSource flow, CoroutineScope scope, SharingStrategy started, int replay) {
      return SharedStateFlows.shareIn(flow, scope, started, replay);
   }
}
