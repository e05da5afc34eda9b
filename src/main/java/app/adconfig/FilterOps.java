/*
 * Matchers for the comparison operators of the ad filter. createMatcher maps an operator name to a
 * lambda that compares a value with an operand. isOperator picks out the logical keys that combine
 * other filters, and compare and contains underlie every comparison.
 */
package app.adconfig;

import org.json.JSONArray;

/** The operators of the ad config's filters: $and, $or, $not join others; the rest compare a value. */
final class FilterOps {
    interface Matcher {
        boolean accept(Object value, Object operand);
    }

    static boolean isOperator(String key) {
        return "$and".equals(key) || "$or".equals(key) || "$not".equals(key);
    }

    private static int compare(Object value, Object operand) {
        // Two numbers compare as doubles, so 3 equals 3.0. Any other pair compares as strings, so
        // the value 10 against "9" comes out lower, since '1' sorts before '9'.
        if (value instanceof Number && operand instanceof Number) {
            return Double.compare(((Number) value).doubleValue(), ((Number) operand).doubleValue());
        }
        return String.valueOf(value).compareTo(String.valueOf(operand));
    }

    private static boolean contains(JSONArray list, Object value) {
        for (int i = 0; i < list.length(); i++) {
            // An element matches when compare gives 0, so the value 2 is found in ["2", 3],
            // because a number and a string compare as strings.
            if (compare(value, list.opt(i)) == 0) return true;
        }
        return false;
    }

    /** A matcher for op; the operand is the op's value in the filter. Unknown ops throw. */
    static Matcher createMatcher(String op, Object operand) {
        switch (op) {
            case "$eq":
                return (value, arg) -> compare(value, arg) == 0;
            case "$ne":
                return (value, arg) -> compare(value, arg) != 0;
            case "$gt":
                return (value, arg) -> compare(value, arg) > 0;
            case "$gte":
                return (value, arg) -> compare(value, arg) >= 0;
            case "$lt":
                return (value, arg) -> compare(value, arg) < 0;
            case "$lte":
                return (value, arg) -> compare(value, arg) <= 0;
            case "$between":
                return (value, arg) -> {
                    // The operand must be a two-element array, low then high, and both ends are
                    // included: 5 is between [1, 5].
                    Object[] range = (Object[]) arg;
                    return compare(value, range[0]) >= 0 && compare(value, range[1]) <= 0;
                };
            case "$in":
                // The operand must be a JSONArray; $nin is true exactly when $in would be false.
                return (value, arg) -> contains((JSONArray) arg, value);
            case "$nin":
                return (value, arg) -> !contains((JSONArray) arg, value);
            default:
                // Any name not listed above throws, including the logical keys that isOperator
                // accepts.
                throw new IllegalArgumentException("unknown operator " + op);
        }
    }
}
