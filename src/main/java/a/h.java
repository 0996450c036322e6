/*
 * The output that the descriptor check prints to.
 */
package a;

import java.io.PrintStream;

public class h {
    public static PrintStream out = System.out;
}
