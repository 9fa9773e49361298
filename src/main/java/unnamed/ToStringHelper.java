package unnamed;

/**
 * Text of a lambda object: the function type it implements (kotlin Reflection.renderLambdaToString).
 */
public final class ToStringHelper {
    private static final String FUNCTIONS_PACKAGE = "kotlin.jvm.functions.";

    private ToStringHelper() {
    }

    public static String defaultToString(Object lambda) {
        String result = lambda.getClass().getGenericInterfaces()[0].toString();
        return result.startsWith(FUNCTIONS_PACKAGE) ? result.substring(FUNCTIONS_PACKAGE.length()) : result;
    }
}
