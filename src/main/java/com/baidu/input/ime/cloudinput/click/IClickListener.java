/*
 * Contract for suggestion click handlers; handleClick reports whether the click was handled.
 */
package com.baidu.input.ime.cloudinput.click;

public interface IClickListener {

    public boolean handleClick();
}
