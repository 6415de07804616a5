/*
 * Shared status text for pin mode, recording and stand-by.
 */
package board;

public class Def
{
    public static String pin_mode="PIN MODE";
    public static String recording="RECORDING";
    public static String standby="STAND-BY";
}
