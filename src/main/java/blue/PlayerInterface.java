package blue;

/**
 * A file player that Display steps through, one count at a time.
 */
public interface PlayerInterface {
   boolean gotoCount(int count);

   int current();
}
