/*
 * Creates a fresh Android InspectionCompanion.UninitializedPropertyMapException and returns it
 * without throwing it.
 */
package app.core;

import android.view.inspector.InspectionCompanion;

public abstract class UninitializedPropertyMapFactory {
    public static InspectionCompanion.UninitializedPropertyMapException create() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
