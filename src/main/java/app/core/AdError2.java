/*
 * Builds typed ad errors on top of ErrorBase, each pairing an AdErrorType with a description and
 * an argument array. Every factory that takes a RuleParts reads the placement id and ad id from it
 * and orders the arguments as placement id, ad id, then message, so consumers can read them by
 * position.
 */
package app.core;

public class AdError2
extends ErrorBase {
    public AdError2(AdErrorType vertConnectionErrorTypeKey, Object ... arguments) {
        // The description is left null; only the category and the arguments are kept.
        super(vertConnectionErrorTypeKey, null, arguments);
    }

    public AdError2(AdErrorType vertConnectionErrorTypeKey, String description, Object ... arguments) {
        super(vertConnectionErrorTypeKey, description, arguments);
    }

    public static AdError2 internalSignalsError(String description) {
        // The description is passed twice, once as the description and once as the only error
        // argument.
        return new AdError2(AdErrorType.INTERNAL_SIGNALS_ERROR, description, description);
    }

    public static AdError2 noAdError(String placementId, String adId, String description) {
        Object[] objectArray = new Object[3];
        objectArray[0] = placementId;
        objectArray[1] = adId;
        objectArray[2] = description;
        return new AdError2(AdErrorType.NO_AD_ERROR, description, objectArray);
    }

    public static AdError2 internalShowError(RuleParts placement, String description) {
        Object[] objectArray = new Object[3];
        objectArray[0] = placement.getPlacementId();
        objectArray[1] = placement.getAdId();
        objectArray[2] = description;
        return new AdError2(AdErrorType.INTERNAL_SHOW_ERROR, description, objectArray);
    }

    public static AdError2 scarUnsupported(String description) {
        // Passes an explicitly empty array, so getErrorArguments returns a zero-length array
        // rather than null.
        return new AdError2(AdErrorType.SCAR_UNSUPPORTED, description, new Object[0]);
    }

    public static AdError2 adNotLoaded(RuleParts placement) {
        // The message is built here, so for placement id p1 it reads Cannot show ad that is not
        // loaded for placement p1, and it also becomes the third argument.
        String errorMessage = String.format("Cannot show ad that is not loaded for placement %s", placement.getPlacementId());
        Object[] objectArray = new Object[3];
        objectArray[0] = placement.getPlacementId();
        objectArray[1] = placement.getAdId();
        objectArray[2] = errorMessage;
        return new AdError2(AdErrorType.AD_NOT_LOADED_ERROR, errorMessage, objectArray);
    }

    public static AdError2 internalLoadError(RuleParts placement, String description) {
        Object[] objectArray = new Object[3];
        objectArray[0] = placement.getPlacementId();
        objectArray[1] = placement.getAdId();
        objectArray[2] = description;
        return new AdError2(AdErrorType.INTERNAL_LOAD_ERROR, description, objectArray);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
