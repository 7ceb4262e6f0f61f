// Part of the stand-in for the Paper server (stubs/).
package io.papermc.paper.scoreboard.numbers;

/** How a sidebar shows its numbers; blank() hides them. */
public interface NumberFormat {
    NumberFormat BLANK = new NumberFormat() {};

    static NumberFormat blank() { return BLANK; }
}
