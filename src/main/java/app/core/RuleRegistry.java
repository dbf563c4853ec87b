/*
 * Builds the list of 53 rules, taking each from its own create method on the shared Rule factory,
 * in order from createRule1 to createRule53.
 */
package app.core;

import kotlin.collections.CollectionsKt;
import java.util.List;

public abstract class RuleRegistry {
    public static final List<Rule> getRules() {
        Rule.Factory companion = app.core.Rule.FACTORY;
        // The list order follows the factory method numbers. Each call runs all 53 create methods
        // again and builds a new list, so callers that need the rules repeatedly may want to keep
        // the result.
        return CollectionsKt.listOf(new Rule[]{
                companion.createRule1(), companion.createRule2(), companion.createRule3(), companion.createRule4(), companion.createRule5(), companion.createRule6(), companion.createRule7(), companion.createRule8(), companion.createRule9(), companion.createRule10(), companion.createRule11(), companion.createRule12(), companion.createRule13(), companion.createRule14(), companion.createRule15(), companion.createRule16(), companion.createRule17(), companion.createRule18(), companion.createRule19(), companion.createRule20(), companion.createRule21(), companion.createRule22(), companion.createRule23(), companion.createRule24(), companion.createRule25(), companion.createRule26(), companion.createRule27(), companion.createRule28(), companion.createRule29(), companion.createRule30(), companion.createRule31(), companion.createRule32(), companion.createRule33(), companion.createRule34(), companion.createRule35(), companion.createRule36(), companion.createRule37(), companion.createRule38(), companion.createRule39(), companion.createRule40(), companion.createRule41(), companion.createRule42(), companion.createRule43(), companion.createRule44(), companion.createRule45(), companion.createRule46(), companion.createRule47(), companion.createRule48(), companion.createRule49(), companion.createRule50(), companion.createRule51(), companion.createRule52(), companion.createRule53()});
    }
}
