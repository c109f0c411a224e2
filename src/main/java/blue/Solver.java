package blue;

/**
 * The client-mode solver, which MissState refuses to start ("does not work yet").
 */
public interface Solver extends View2D {
   ConfigListener getConfigListener();
}
