package common.module.base.util;

/**
 * Names a setting in which requests run (for example a test setup beside the live one).
 * HttpRequester keeps one requester per environment; null stands for the default one.
 */
public class HttpEnvironment {
}
