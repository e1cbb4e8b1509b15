package fr.valrirex.storage;

/** A recipes.yml that could not be read, parsed or written. */
public final class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
