package app.core;

import androidx.annotation.NonNull;

/**
 * A class to hold metadata about an adapter.
 */
public class AdapterInfo {
    @NonNull
    private final String adapterVersion;
    @NonNull
    private final String classpath;
    @NonNull
    private final String name;
    @NonNull
    private final String sdkVersion;
    
    /**
     * An adapter info constructor.
     *
     * @param name - display name
     * @param adapterVersion - adapter version
     * @param classpath - adapter class path
     * @param sdkVersion - adapter sdk version
     */
    public AdapterInfo(@NonNull String name, @NonNull String adapterVersion, @NonNull String classpath, @NonNull String sdkVersion) {
        // Values are stored exactly as given; the annotations declare non-null but nothing here
        // checks it. All fields are final, so an instance never changes after construction.
        this.name = name;
        this.adapterVersion = adapterVersion;
        this.classpath = classpath;
        this.sdkVersion = sdkVersion;
    }
    
    /**
     * Returns a {@link String} describing the current version of the adapter.
     *
     * @return A {@link String} defining the current version of the adapter.
     */
    @NonNull
    public String getAdapterVersion() {
        return this.adapterVersion;
    }

    /**
     * Returns the fully qualified class name as a {@link String}.
     *
     * @return The fully qualified class name as a {@link String}.
     */
    @NonNull
    public String getClasspath() {
        return this.classpath;
    }

    /**
     * Returns a {@link String} describing what to display to users as a friendly name of the adapter.
     *
     * @return A {@link String} describing what to display to users as a friendly name of the adapter.
     */
    @NonNull
    public String getName() {
        return this.name;
    }
  
    /**
     * Returns the SDK version passed to the constructor, unchanged.
     */
    @NonNull
    public String getSdkVersion() {
        return this.sdkVersion;
    }
}
