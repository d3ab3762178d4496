/*
 * Tells a listener whether an event came from the user or from code.
 */
package net.renvevan.android.libs.gui;

public final
class
ListenerInfo
{
    public enum From { USER, PROGRAM };

    public final From from;

    public
    ListenerInfo(From i_from)
    {
        from = i_from;
    }
}
