package blue;

/**
 * Listens for changes of a solver's configuration.
 */
public interface ConfigListener {
}
