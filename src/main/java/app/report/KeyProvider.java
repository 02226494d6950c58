package app.report;

/**
 * Keys of the report header. The public key is the report server's (here the key pair of the
 * server replacement, generated for it); the secret is a placeholder, the real one is not part of
 * the source.
 */
public final class KeyProvider {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMC12OZNg5psGJTPB9AjCrXPl2SDv5pM+0ieH2XafWbsBvH3kPZjXV8UYnJVv1GDcueruIHdi+CjloIgxoHVJX+1ZLzdK4NiaAE92BE67TjoOrglERtbZkAW9wZWMSS0Dh2OhpcbF4gEAEdAAZdP/69+ed9cEzkNJZpzpJ9YYrfwIDAQAB";

    private static final String SECRET_KEY = "REPORT_SECRET_PLACEHOLDER";

    private KeyProvider() {
    }

    /**
     * The server's RSA public key, Base64 of its X.509 form.
     */
    public static String getPublicKey() {
        return PUBLIC_KEY;
    }

    public static String getSecretKey() {
        return SECRET_KEY;
    }
}
