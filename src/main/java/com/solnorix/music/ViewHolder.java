/*
 * Plain holder with a single public CheckBox field and no logic of its own.
 */
package com.solnorix.music;

import android.widget.CheckBox;

public class ViewHolder{
    public CheckBox cb;//新建一个ViewHolder,上面有一个CheckBox
}
