/*
 * Checked exception carrying a message about manifest content the parser rejects.
 */
package com.baidu.veloce.veloceapp.manifest;

public class ManifestException extends Exception {
    public ManifestException(String message) {
        super(message);
    }
}
