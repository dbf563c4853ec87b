/*
 * Stores an error's category, description and argument array for subclasses, which must supply
 * getDomain; getCode returns -1 unless a subclass overrides it.
 */
package app.core;

public abstract class ErrorBase implements Marker {
    private Enum _errorCategory;
    protected String _description;
    protected Object[] _errorArguments;

    public ErrorBase(Enum category, String description, Object... arguments) {
        this._errorCategory = category;
        this._description = description;
        this._errorArguments = arguments;
    }

    public abstract String getDomain();

    public int getCode() {
        return -1;
    }

    public String getDescription() {
        return this._description;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show through.
     */
    public Object[] getErrorArguments() {
        return this._errorArguments;
    }

    public Enum<?> getErrorCategory() {
        return this._errorCategory;
    }
}
