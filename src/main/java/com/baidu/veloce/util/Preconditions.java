package com.baidu.veloce.util;

/**
 * A collection of methods for supporting precondition checks.
 */
public class Preconditions {

    /**
     * Checks the truth of the given expression and throws a customized {@link
     * IllegalArgumentException} if it is false. Used to check preconditions for arguments validation,
     * such as:
     *
     * <pre><code>
     * public static void createWallet(Account account, String walletID) {
     *   checkArgument(account != null, "Account is required to create a wallet");
     *   checkArgument(!walletID.isEmpty(), "Wallet ID is required to create a wallet");
     * }
     * </code></pre>
     *
     * @param expression a boolean expression
     * @param message the exception message format to use if the check fails
     * @param messageArgs arguments for message formatting
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression, String message, Object... messageArgs) {
        if (!expression) {
            // The message goes through String.format, so a literal '%' must be written as "%%".
            // Otherwise formatting throws its own exception instead of this one.
            throw new IllegalArgumentException(String.format(message, messageArgs));
        }
    }

    /**
     * Checks the truth of the given expression and throws a customized {@link IllegalStateException}
     * if it is false. Used to check preconditions for the state of an object, such as:
     *
     * <pre><code>
     * public static void sendPayment(Wallet wallet, BigDecimal amount) {
     *   checkState(wallet.hasSufficientFunds(amount), "Wallet must have sufficient funds");
     * }
     * </code></pre>
     *
     * @param expression a boolean expression
     * @param message the exception message format to use if the check fails
     * @param messageArgs arguments for message formatting
     * @throws IllegalStateException if {@code expression} is false
     */
    public static void checkState(boolean expression, String message, Object... messageArgs) {
        if (!expression) {
            // Same formatting rule as checkArgument: the message is a format string.
            throw new IllegalStateException(String.format(message, messageArgs));
        }
    }

    /**
     * Checks that the given object reference is not null and throws a customized {@link
     * NullPointerException} if it is.
     *
     * @param reference the object to be validated
     * @return the validated object
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        // The default message has no format specifiers, so formatting it with no arguments leaves
        // it unchanged.
        return checkNotNull(reference, "The validated object is null");
    }

    /**
     * Checks that the given object reference is not null and throws a customized {@link
     * NullPointerException} if it is.
     *
     * @param reference the object to be validated
     * @param message the exception message format to use if the check fails
     * @param messageArgs arguments for message formatting
     * @return the validated object
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String message, Object... messageArgs) {
        // The message is formatted only when the check fails. A passing check costs only the
        // varargs array.
        if (reference == null) {
            throw new NullPointerException(String.format(message, messageArgs));
        }
        return reference;
    }

}
