package com.rallanix.art.common;

import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * TextField that rejects typed characters other than digits and control characters.
 */
public class KEG_IntegerTextField extends TextField {
public KEG_IntegerTextField (String contents, int width) {

super(contents, width);

addKeyListener(new KeyAdapter() {

       public void keyTyped(KeyEvent ke) {

           char ch = ke.getKeyChar();


           // Digits and control characters (backspace, tab, enter) pass through; anything else is rejected

           if (!Character.isDigit(ch) && !Character.isISOControl(ch)) {

               ke.consume();  //ignore the event

               Toolkit.getDefaultToolkit().beep();

           }

       }

   });

}
}
