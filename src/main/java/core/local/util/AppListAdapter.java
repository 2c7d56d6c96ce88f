/*
 * Adapts a list of ListItem entries to rows of the crop_selector layout, each showing the item's
 * icon and label.
 */
package core.local.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pro.core.bidahero.R;

public class AppListAdapter extends ArrayAdapter<ListItem>
{
    private LayoutInflater inflater;
    /**
     * The same list passed to the superclass, read directly by position in getView.
     */
    private ArrayList<ListItem> items;
    
    public AppListAdapter(Context context, ArrayList<ListItem> objects)
    {
        super(context, R.layout.crop_selector , objects);
        items  = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as given and only a missing one is inflated. Its icon and label
        // are overwritten below, so no state from its previous item remains.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.crop_selector, null);
        }
        
        ListItem item = items.get(position);
        if (item != null)
        {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
            imageView.setImageDrawable(item.icon);
            
            TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
            textView.setText(item.label);
        }
        else
        {
            convertView = null;
        }
        
        return convertView;
    }
}
