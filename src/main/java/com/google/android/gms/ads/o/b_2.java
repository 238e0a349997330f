/*
 * Declares eight callbacks that return nothing: six take no arguments, one takes an a_2 value and
 * one takes an int code.
 */
package com.google.android.gms.ads.o;

public interface b_2 {
    public void S();

    public void T();

    public void U();

    public void V();

    public void W();

    public void a(a_2 value);

    public void b(int code);

    public void m0();
}
