/*
 * Plain holder of a label, icon and intent for one list row.
 */
package core.local.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ListItem
{
    public CharSequence label;
    public Drawable icon;
    public Intent intent;
}
