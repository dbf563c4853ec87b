package app.core;

public abstract class EnumEntriesHelper {

    /**
     * Rejects a null array, then wraps it in an EnumArrayList.
     */
    public static final SafeList enumEntries(Enum[] enumArr) {
        Preconditions2.checkNotNullParameter(enumArr, "entries");
        return new EnumArrayList(enumArr);
    }
}
