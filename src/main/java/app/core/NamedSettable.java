package app.core;

/**
 * A name that can be read and replaced, plus a separate label setter.
 */
public interface NamedSettable {
	String getName();

	void setName(String name);

	void setLabel(String name);
}
