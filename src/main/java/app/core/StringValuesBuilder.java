package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function2;

/**
 * Builds a multimap from names to lists of string values. append adds to a name's list, set
 * replaces it, and the appendAll overloads copy values in. Every list is obtained through
 * getOrCreateList, so a name's list is made on first use. The overridable validateName and
 * validateValue hooks check input; in this class they only reject null.
 */
public abstract class StringValuesBuilder implements StringMultiMap {

	public final boolean caseInsensitive;
	public final Map values;

	public StringValuesBuilder(boolean caseInsensitive, int i) {
		this.caseInsensitive = caseInsensitive;
		// The case-insensitive map ignores the capacity i; otherwise a LinkedHashMap of capacity i
		// keeps names in their insertion order.
		this.values = caseInsensitive ? MapFactory.caseInsensitiveMap() : new LinkedHashMap(i);
	}

	@Override
	public void append(String name, String value) {
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(value, "value");
		// The value is checked before the list is looked up, so a rejected value leaves no new
		// empty list under the name.
		validateValue(value);
		getOrCreateList(name).add(value);
	}

	@Override
	public void appendAll(String name, Iterable values) {
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(values, "values");
		// The list exists before any value is checked: an empty iterable still records the name
		// with an empty list, and a value that fails validation keeps the values added before it.
		List list = getOrCreateList(name);
		for (String str: (Iterable<String>) values) {
			validateValue(str);
			list.add(str);
		}
	}

	@Override
	public void appendAll(Headers stringValues) {
		Intrinsics.checkNotNullParameter(stringValues, "stringValues");
		// Each (name, values) pair is sent back through appendAll(name, values), so incoming
		// values pass validateValue just as direct appends do.
		stringValues.forEach(new ValuesAppender());
	}

	@Override
	public void clear() {
		getValues().clear();
	}

	@Override
	public boolean contains(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		return getValues().containsKey(name);
	}

	@Override
	public Set entries() {
		return SetWrappers.unmodifiableSet(getValues().entrySet());
	}

	public List get(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		List all = getAll(name);
		// Returns null for an unknown name, otherwise the name's list of stored values.
		return all;
	}

	@Override
	public List getAll(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		return (List) getValues().get(name);
	}

	/**
	 * validateName runs only when the name is new; a name that already has a list is returned
	 * without being checked again.
	 */
	public final List getOrCreateList(String str) {
		Map values = getValues();
		List list = (List) values.get(str);
		if (list == null) {
			List arrayList = new ArrayList();
			validateName(str);
			values.put(str, arrayList);
			list = arrayList;
		}
		return list;
	}

	public final Map getValues() {
		return this.values;
	}

	@Override
	public boolean isEmpty() {
		return getValues().isEmpty();
	}

	@Override
	public final boolean isCaseInsensitive() {
		return this.caseInsensitive;
	}

	@Override
	public Set names() {
		return getValues().keySet();
	}

	public void remove(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		getValues().remove(name);
	}

	public void set(String name, String value) {
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(value, "value");
		validateValue(value);
		// Clearing keeps the same list object; after append a, append b, then set c, the name
		// holds only [c].
		List orCreateList = getOrCreateList(name);
		orCreateList.clear();
		orCreateList.add(value);
	}

	/**
	 * The base hooks only reject null; subclasses override them to refuse names or values, and any
	 * exception stops the add before it changes anything.
	 */
	public void validateName(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
	}

	public void validateValue(String value) {
		Intrinsics.checkNotNullParameter(value, "value");
	}

	// +++++++++++++++++ INNER ********************************************************
	private final class ValuesAppender extends Lambda implements Function2 {

        ValuesAppender() {
            super(2);
        }

        @Override
        public Object invoke(Object p1, Object p2) {
			appendValues((String) p1, (List) p2);
			// Returning Unit.INSTANCE gives the Kotlin function the result its caller expects.
			return Unit.INSTANCE;
        }

        public final void appendValues(String name, List values) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(values, "values");
            StringValuesBuilder.this.appendAll(name, (Iterable) values);
        }
    }
}
