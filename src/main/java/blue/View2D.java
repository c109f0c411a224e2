package blue;

/**
 * A solver that can be viewed in two dimensions.
 */
public interface View2D {
}
