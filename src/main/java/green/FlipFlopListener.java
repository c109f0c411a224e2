package green;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlipFlopListener implements ActionListener {
 Display d;
 int i;
 
 public FlipFlopListener( Display D , int Case) {
     d = D;
     i = Case;
 }
 /**
  * Every event forwards the case number fixed at construction to flipFlop.
  */
 public void actionPerformed(ActionEvent e) {
     d.flipFlop(i);
 }
}
